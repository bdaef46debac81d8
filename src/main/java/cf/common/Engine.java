package cf.common;

import cf.sim.mason.SimWorldMason;
import cf.sim.stage.Event2StageCallback;
import cf.sim.stage.SimulationInterface;
import cf.util.Dist;
import cf.util.Log;

import java.io.IOException;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;

// This is a static class that encodes state for the simulation engine
// and calls an abstract run() method that is implemented in the real and discrete-event simulation subclasses 

abstract public class Engine {
	/**
	 * Wall-clock start in ms, the origin for real-time mode.
	 */
	protected static long start_time=0; // initial real world time (in ms)

	protected static int round=0;
	protected static int terminated_node=0; // number of nodes which finished simulation

	/**
	 * Synchronized because nodes on other threads report termination.
	 */
	public static synchronized void terminate() {terminated_node++;} // signal that a node has finished simulation
	public static int numTerminated() {return terminated_node;}
	
	/** the thread running the engine */
	public static Thread myThread=null;
	public static ExecutorService cyberThreadExecutor=null; 

	public static Dist dist=null; 
	public static SimWorldMason simworld=null; 
	private static int masonOrder=0; // MASON runs events of equal time and ordering in random order: this keeps the posting order
	
	protected static double time=0; // current simulation time

	protected static long myEngineId=0; // for multi-host runs
	
	public static long myEngineId() {return myEngineId;}

	protected static PriorityQueue<Event> q=null; // the global event queue
	
	protected static void showStatus(World n) { // print status of simulation
		Log.stdout.println("--- Simulation Snapshot at Time "+Log.tf.format(Engine.time())+" ---");
	}

	static public Log log=null;
	static public Log rep=null;

	public static void initialize() {
		myThread=Thread.currentThread();

		// Both generators get the same seed, so they produce identical sequences.
		long seed=System.currentTimeMillis(); // initialize random generator (change later)
		dist=new Dist(seed);
		KnowledgeManager.dist=new Dist(seed);

		myEngineId=dist.rand().nextLong(); // unique ID of this engine (instance of CoreFireSim), for sharing data
		if(myEngineId<0) myEngineId*=-1;

		if(Param.RealMode || Param.ShowRounds) Log.stdout.println("engine id: "+myEngineId);
	}

	/** Main method to submit an event to the event queue. This is called when posting an event to the queue */
	public static void add(Event e) {
		// Backends are tried in the order Mason, Stage, then the engine's own queue.
		if(Param.EnableMason) {
			log.println("add to mason q "+e.logRepLong());
			simworld.simstate.schedule.scheduleOnce(e.time(),masonOrder++,e);
		}
		else if(Param.EnableStage) {
			// Stage takes a delay relative to now, scaled by 1e6 to match time(), which divides
			// TimeNow() by 1e6. For example, 0.5 becomes 500000.
			double t=e.time()-time();
			SimulationInterface.add_ap_callback(1000.0*1000.0*t,new Event2StageCallback(e));
		}
		else { 
			// The lock is taken only in modes where another thread may insert.
			if(Param.CyberThread || Param.UseRealNetwork) {
				synchronized(q) { q.add(e); }
			} // can be inserted from another thread 
			else q.add(e);
			// Wakes the engine thread in case it is sleeping until the next event.
			myThread.interrupt(); // to wake up thread if it is sleeping
		}
	}

	public static double time() { // simul time
		
		double t;
		if(Param.EnableMason) {
			t=simworld.simstate.schedule.time();
			// A negative schedule time, seen before stepping starts, reads as 0.
			if(t>=0) return t;
			else return 0;
		}
		else if(Param.EnableStage) return SimulationInterface.TimeNow()/1000000.0;
		else if(Param.RealTime) { // REAL-TIME MODE 
			// Elapsed ms scaled by SpeedUp. For example, 2000 ms at SpeedUp 10 gives 20 s.
			// UseComputerTime adds the start epoch in seconds.
			t=((System.currentTimeMillis()-start_time)/1000.0)*Param.SpeedUp;
			if(Param.UseComputerTime) t=(start_time/1000.0)+t;
			return t;
		}
		else return time;
	}

	public abstract void run(World n,boolean pause);
	public abstract void run() throws IOException; // world to be specified in subclasses by starting simulation

	public static void setEndTime(double t) {Param.MaxTime=t;} // at run-time
	public static void setRound(int r) {Param.Rounds=r;} // at run-time

	public static void fixTime(double diff) { // correct CORE time due to time sync
		// Moving the start back by diff seconds makes time() read diff later; MaxTime is extended
		// by the same amount.
		start_time-=(1000*diff); // NB here we should take into account of the difference from last synchronization
		Param.MaxTime+=diff; // NB we should use the time set via fixtime
		Log.stdout.println("--- time synchronization - adjustment: "+diff+" s ---");
	}

	/** returns reference to event queue */
	static PriorityQueue<Event> getEventQueue() {return q;}

	public static class TimeThread extends Thread {
		boolean done=false;
		World n;
		public TimeThread(World pn) {n=pn;}
		public void run() {
			while(!done) {
				// Reports every 5 s; an interrupt ends the loop.
				try {Thread.sleep(5000);} catch(InterruptedException ie) {done=true;}
				if(!done) showStatus(n);
			}
			n=null; // release; in fact, all objects are released when JVM terminates
		}
		public void terminate() {done=true;}
	}
} // ~class Engine
