package cf.app.mason.artificialphysics;

import cf.api.ApplicationKnowledge;
import cf.api.CyberApp;
import cf.api.CyberNode;
import cf.api.devices.Position2D;
import cf.api.devices.PositionApplication;
import cf.util.Log;

/**
 * Each node keeps what it has heard about other nodes in parallel arrays. On each tick it moves by
 * an artificial-physics velocity toward the goal of the current phase.
 */
class ArtificialPhysicsApp extends CyberApp implements PositionApplication {
	// need to convert arrays to list of class representing a node
	int numnodes=0;
	/**
	 * Entries 0..numnodes-1 of node, posx, posy, dx and dy describe the same node. There is room
	 * for 100 other nodes.
	 */
	String[] node=new String[100];
	double[] posx=new double[100];
	double[] posy=new double[100];
	double velocity_x=0.0;
	double velocity_y=0.0;
	/**
	 * Holds each node's last reported displacement (previous minus new position), read by
	 * stable_formation.
	 */
	double[] dx=new double[100];
	double[] dy=new double[100];

	// for keeping track in which phase of the simulation we are
	double Tpstart;
	int phase=0;
	
	// to tailor
	double R=50.0; // radius of influence
    	double Fmax=1.0; // maximum force applied
	/**
	 * With R=50 and Fmax=1, G = 2500/(2*1.732) ≈ 721.7, so G/R² ≈ 0.289 at distance R.
	 */
	double G=Fmax*R*R/(2.0*Math.sqrt(3.0)); // gravity-force balance when CH nodes at distance R
	double Vmax=5.0; // maximal speed
	double viscosity_coeff=0.5; // generic viscosity
	double goal_x=250.0;
	double goal_y=250.0;
	/**
	 * Gives ≈ 0.289 with the defaults.
	 */
	double Fgoal=G/(R*R); // attraction by goal_x goal_y
	double Tpmin=100; // time for a given phase
	double Tpmax=1000;
	/**
	 * Thresholds are scaled by R: stable means under 2.5 units per step, and target means within
	 * 75 units.
	 */
	double Cstable=0.05; // formation stabilized
	double Ctarget=1.5; // position reached

    	Position2D pos;

    	ArtificialPhysicsApp(CyberNode n, Position2D position)
    	{
 		super(n);
        	pos=position;
        	pos.addApplication(this);
    	}

    	public double posx()
    	{
        	return pos.posx();
    	}
	public double posy()
	{
        	return pos.posy();
    	}

    	public void move(double x,double y)
    	{
        	pos.move(x, y);
    	}

	public boolean known(String nodename) {
		for (int i=0;i<numnodes;i++) 
			if (node[i].equals(nodename)) return true;
		return false;
	}

	public String logRepLong() 
	{
        	return super.logRepLong()+" Position: ("+posx()+","+posy()+") KnownNodes: "+numnodes;
   	}
	
	double distance(int i) { // distance to entity i
		double dx=posx()-posx[i];
		double dy=posy()-posy[i];
		return Math.sqrt(dx*dx+dy*dy);
	}
	double goal_distance() { // goal_x/goal_y
		double dx=goal_x-posx();
		double dy=goal_y-posy();
		return Math.sqrt(dx*dx+dy*dy);
	}
	double goal_distance(int i) { // goal_x/goal_y
		double dx=goal_x-posx[i];
		double dy=goal_y-posy[i];
		return Math.sqrt(dx*dx+dy*dy);
	}
	double goal_distance(double ax,double ay) { // goal_x/goal_y
		double dx=goal_x-posx()-ax;
		double dy=goal_y-posy()-ay;
		return Math.sqrt(dx*dx+dy*dy);
	}
	boolean stable_formation() {
		double d;
		boolean r=false;
		d=Math.sqrt(velocity_x*velocity_x+velocity_y*velocity_y);
		// Moving 2.5 or more units per step means not stable. With no known nodes, only own speed
		// counts.
		if (d>Cstable*R) return r;
		int n=0;
		for (int i=0;i<numnodes;i++) {
			d=Math.sqrt(dx[i]*dx[i]+dy[i]*dy[i]);
			if (d<Cstable*R) n++;
		}
		if (n==numnodes) return true;
		else return false;
	}
	boolean goal_reached(double ax,double ay) {
		// all nodes/self within Ctarget*R
		int n=0;
		double d;
		// Self is tested at the position after adding (ax,ay), that is, where the next move will
		// land.
		d=goal_distance(ax,ay);
		if (d<Ctarget*R) n++;
		for (int i=0;i<numnodes;i++) {
			d=goal_distance(i);
			if (d<Ctarget*R) n++;
		}
		// With up to 6 known nodes, all of them and self must be near the goal. With more, any 7
		// counts, self included, suffice.
		if ((numnodes<=6) && (n==numnodes+1)) return true;
		if ((numnodes>6) && (n>6)) return true;
		return false;
	}

	public void initialize() 
	{
        	super.initialize();
        	log("initialization");
        	// Peers learn the start position and phase 1 before the first tick, which is scheduled
        	// with zero delay.
        	postPosition();
		postPhase(1);
        	postEvent(0);  // tick
    	} 
	/* Compute attraction-repulsion biforcation potential */
	void ap() {
		double force,dx,dy,r;
		for (int i=0;i<numnodes;i++) {
			r=distance(i);
			if (r!=0) force=G/(r*r);
			else force=Fmax;
			if (force>Fmax) force=Fmax;
			// Force is G/r² capped at Fmax and zero beyond 1.5R. For example, r=60 gives
			// 721.7/3600 ≈ 0.2.
			if (r>R*1.5) force=0;
			dx=posx()-posx[i];
			dy=posy()-posy[i];
			// Within R the force pushes away from the other node. Between R and 1.5R it pulls
			// toward it. A node at the very same position gives no direction to push along.
			if (r==0) continue;
			if (r<=R) { // push force
				velocity_x+=dx*force/r;
				velocity_y+=dy*force/r;
			} else { // pull force
				if (r<R*1.5) { // beyond virtual force vanishes
					velocity_x-=dx*force/r;
					velocity_y-=dy*force/r;
				}
			}
		} 
	}

    	public void handleEvent() {
		double d,f,dx,dy;
		// A node that knows no one stays in place but keeps ticking, so it resumes once positions
		// arrive.
		if (numnodes==0) {  // no known nodes
			move(posx(),posy());
			postEvent(1);  // tick
			return;
		}

        	// update speed according to AP
		ap();	
		
		// viscosity
		velocity_x*=viscosity_coeff;
		velocity_y*=viscosity_coeff;

        	// add potential for target
		dx=goal_x-center_x();
		dy=goal_y-center_y();
		d=(Math.sqrt(dx*dx+dy*dy));
		if (d!=0) {
			f=Fgoal+d/(4*R);
			velocity_x+=f*dx/d;
			velocity_y+=f*dy/d;
		}
        	
		// check speed
 		d=Math.sqrt(velocity_x*velocity_x+velocity_y*velocity_y);
		// Rescales to speed Vmax=5 while keeping the direction.
		if (d>Vmax) {
			velocity_x*=Vmax/d;
			velocity_y*=Vmax/d;
		}
		
		// check stopping condition
		if (time()<Tpstart+Tpmin) { // too early
			move(posx()+velocity_x,posy()+velocity_y);
        		postEvent(1);  // tick
			return;
		}
		if (time()>Tpstart+Tpmax) { // timeout, forced phase change
			postPhase(phase+1);
			move(posx()+velocity_x,posy()+velocity_y);
        		postEvent(1);  // tick
			return;
		}
		// Passing the velocity makes goal_reached judge self at the position this tick moves to.
		if ((stable_formation()) && (goal_reached(velocity_x,velocity_y))) { // change of phase
				Log.stdout.println("goal reached at time "+time());
				postPhase(phase+1);
		}

		// to tailor to sensor like positioning
        	move(posx()+velocity_x,posy()+velocity_y);

        	// schedule next event
        	postEvent(1);  // tick
    	}

    	public void handlePositionUpdate() {
        	log("new position: ("+posx()+","+posy()+")");
        	postPosition();   // need not always be posted, needed for visualization, perhaps the simulator should generate this event
    	}

    	void postPosition() {
        	log("posting position: ("+posx()+","+posy()+")");
        	PositionKnowledge kposition=new PositionKnowledge(this);
        	kposition.posx=posx();
        	kposition.posy=posy();
        	postKnowledge(kposition);
    	}
    	void postPhase(int p) {
        	Log.stdout.println("posting phase: "+p);
        	PhaseKnowledge kphase=new PhaseKnowledge(this);
        	kphase.phase=p;
        	postKnowledge(kphase);
    	}

        public void handleKnowledge(ApplicationKnowledge knew) {
        	if (knew instanceof PositionKnowledge) handlePosition((PositionKnowledge) knew);
		if (knew instanceof PhaseKnowledge) handlePhase((PhaseKnowledge) knew);
        }
    	void handlePosition(PositionKnowledge knew) {
        	log("handling position: ("+knew.posx+","+knew.posy+") from "+knew.creator());
        	String n=knew.creator();
        	// Skips knowledge this node posted about itself.
        	if (n==name()) return; // no need to manage information about itself
        	if (!known(n)) {
			// insert node into list
			log("position for new node");
			node[numnodes]=knew.creator();
			dx[numnodes]=0;
			dy[numnodes]=0;
			posx[numnodes]=knew.posx;
			posy[numnodes]=knew.posy;
			numnodes++;
		} else {
			// update position of known nodes
			for (int i=0;i<numnodes;i++) 
				if (knew.creator().equals(node[i])) {
					log("position for known node");
					// Previous minus new, so the magnitude is how far that node moved since its
					// last report.
					dx[i]=posx[i]-knew.posx;
					dy[i]=posy[i]-knew.posy;
					posx[i]=knew.posx;
					posy[i]=knew.posy;
				}
		}
    	}
	/**
	 * Divides by numnodes+1 because self is included through its own device position.
	 */
	double center_x() { // of all nodes (it does not use knowledge of itself)
		double sx;
		sx=posx();
		for (int i=0;i<numnodes;i++) sx+=posx[i];
		return sx/(numnodes+1);
	}
	double center_y() { // of all nodes (it does not use knowledge of itself)
		double sy;
		sy=posy();
		for (int i=0;i<numnodes;i++) sy+=posy[i];
		return sy/(numnodes+1);
	}
	void handlePhase(PhaseKnowledge knew) {
        		phase=knew.phase;
			Tpstart=time();
        		// Phase cycles through goals by phase mod 4: 1→(100,100), 2→(400,400),
        		// 3→(400,100), 0→(100,400). Each phase message restarts the phase clock.
        		if (phase%4==1) {
            			goal_x=100.0;
            			goal_y=100.0;
				return;
        			}
        		
        		if (phase%4==2) {
            			goal_x=400.0;
            			goal_y=400.0;
				return;
        			}
        		
        		if (phase%4==3) {
           			goal_x=400.0;
            			goal_y=100.0;
				return;
        			}
        		goal_x=100.0;
        		goal_y=400.0;
    	}
}
