package cf.common;

import cf.api.CyberApp;
import cf.api.CyberApplication;
import cf.real.RealNode;
import cf.util.Log;

import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * Base for simulated entities: own event queue, name, index and hosted applications.
 */
public abstract class Model {
	
	Thread myThread; // TEMPORARY
	
	// ***ATTENTION*** should be blocking queue
	/** the event queue */
	protected PriorityQueue<Event> queue=new PriorityQueue<Event>();

	public World world; // reference to world in which the node exists (needed to access objects in shared memory space)

	private String name; // optional name for user-defined nodes
	private int index; // unique index of model in simulation
	private Model parent;

	private LinkedList<CyberApplication> allApplications=new LinkedList<CyberApplication>(); // all applications on this node //*** ATTENTION this should eventually be a fixed-size array
	
	protected boolean explicit_terminated=false;

	// eventually, a static creators attainable from the world can be used to generate unique IDs 
	public Model(World pn) {world=pn;index=world.freshModelIndex();world.addModel(this);}
	public Model(World pn,String n) {this(pn);name=n;}

	public Model(World pn,Model p) {super();world=pn;index=world.freshModelIndex();world.addModel(this);parent=p;}
	
	public Model(World pn,Model p,String n) {super();world=pn;index=world.freshModelIndex();world.addModel(this);name=n;parent=p;}

	/** gets queue of node (needed by transmission media) */
	public PriorityQueue<Event> queue() {return queue;}

	/** returns unique index for node in simulation */
	public int index() {return index;}

	/** returns detailed representation of node (to be redefined) */
	public String logRepLong() {return "";}

	/** returns proper name if defined, or index */
	public final String name() {return (name==null?"N"+index:name);}
	
	/** return parent */
	public final Model parent() {return parent;}
	
	/** returns proper name of parent */
	public final String parentname() {return (parent.name());}

	/** returns a short representation of node (for user reports) */
	public final String logRepShort() {return Log.getClassName(this)+"("+name()+")";}

	public final void log(String s) {
	}

	public final void log(int verb,String s) {
	}
	

	public final double time() {return Engine.time();}

	public void initialize() {
		// Only Node instances initialize their applications.
		if(this instanceof Node) {
			for(CyberApplication ca: allApplications)
			{				
				ca.initialize();
			}
		}
	}

	// application can be also be added after node creation
	public final void addApplication(CyberApplication app) {
		allApplications.add(app);
		// Also registers the application with the world.
		world.addApplication(app); // update global app management
	}

	public final void postEvent(Event e) {
		log("posting event: "+e.logRepShort());
		// With CyberThread and MultiQ, events go to this model's own queue; otherwise to the
		// global engine.
		if(Param.CyberThread && Param.MultiQ) {

			// After explicit termination, only network RealNodes still accept events; others are
			// dropped.
			if(!explicit_terminated) {
				
				synchronized(this.queue) // we sync to avoid concurrent modification
					{ this.queue.add(e);}
			}
			else { // if CyberThread terminated
				if(this instanceof RealNode) {
					RealNode n=(RealNode)this;
					if(n.isNetworkNode()) {
						// sync is only needed when adding to MQ
						synchronized(this.queue) // we sync to avoid concurrent modification
							{ this.queue.add(e);}
					}
				}
			}
			// Wakes the model's thread so it sees the new event.
			if(myThread!=null) myThread.interrupt();
		}
		else Engine.add(e);
	}

	/**
	 * Shortcut that calls handleEvent after delay p.
	 */
	public final void postEvent(double p) {postEvent(new SimpleEvent(this,p));}

	class SimpleEvent extends Event {
		Model model;
		SimpleEvent(Model n,double p) {super(p);model=n;}
		public void handle() {model.handleEvent();}
	}

	/** method that is signaled when a generic model event is triggered (default: no operation) */
	protected void handleEvent() {}

	/** prints node's state */
	public void print() {
		Engine.rep.println("Model "+logRepShort());
		Engine.rep.println("State:");
		Engine.rep.begin();
		Engine.rep.println(logRepLong());
		Engine.rep.end();
	}

	/** prints all the nodes in the network (user report) */
	static public void printAll(World n) {
		for(Model node:n.allModels()) {
			Engine.rep.println("");
			node.print();
		}
	}
	
	public void setName(String s){name=s;}

	public final LinkedList<CyberApplication> allApplications() {return allApplications;}
	
	/** returns node on which this model is running, or null if it isn't */
	protected Node getNode() {
		// Returns the node of the first CyberApp whose node is a Node.
		for(CyberApplication app:allApplications()) {
			if(!(app instanceof CyberApp)) continue;
			CyberApp ca=(CyberApp)app;
			if(ca.node instanceof Node) {
				return (Node)ca.node;
			}
		}
		return null;
	}
}
