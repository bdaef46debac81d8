package cf.app.mason.artificialphysics;

import cf.sim.SimNode;
import cf.sim.dtn.LinkType;
import cf.sim.dtn.SimLink;
import cf.sim.mason.SimPosition2DMason;
import cf.sim.mason.SimWorld2DMason;
import cf.sim.mason.devices.SimPosition2D;

/**
 * Ten robots start clustered near (250,250), and every pair is linked.
 */
public class ArtificialPhysicsWorld extends SimWorld2DMason {
    public static final int NUM_ROBOTS = 10;

    SimNode[] robot  = new SimNode[NUM_ROBOTS];
    SimPosition2D[] pos = new SimPosition2D[NUM_ROBOTS];
    ArtificialPhysicsApp[] app = new ArtificialPhysicsApp[NUM_ROBOTS];

    public ArtificialPhysicsWorld()
    {
        // create all the nodes and their devices and give them some initial state
        for (int i = 0; i < NUM_ROBOTS; i++)
        {
            robot[i] = new SimNode(this,"RobotNode"+i) ;
            pos[i] = new SimPosition2DMason(this,robot[i],"PosDev"+i);
	        // Robot i is offset by up to ±i/2 in each axis, plus 1 in y, so robot 0 sits at
	        // (250,251).
	        pos[i].setPos(250+i*(Math.random()-0.5),250+i*(Math.random()-0.5)+1);
            app[i] = new ArtificialPhysicsApp(robot[i],pos[i]);
        }
    
        // now create some initial links between the nodes
        // the graph is fully connected
        double cost = 1;
        double latency = 0;
        double bandwidth = 100000;
        double errorRate = 0;

        for (int i = 0; i < NUM_ROBOTS; i++)
	        for (int j = i+1; j < NUM_ROBOTS; j++)
	        {
	            // j starts at i+1, so each unordered pair gets one symmetric link, giving 45 links
	            // for 10 robots.
	            SimLink l = addSymmetricLink(robot[i],robot[j],LinkType.Discovered,cost,latency,bandwidth,errorRate);
	            l.initLinkState(true);  // this makes this link up
	        }
	}

}
