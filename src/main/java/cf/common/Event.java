package cf.common;

import cf.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import sim.engine.SimState;
import sim.engine.Steppable;

public abstract class Event implements Comparable<Event>, Steppable {
	/**
	 * Shared counter giving each event a distinct creation order for tie-breaking.
	 */
	private static final AtomicInteger freshIndex=new AtomicInteger(); // index (common to all events) for assigning a fresh id to an event; it is used to sort notifications that have same time
	private int index=freshIndex.getAndIncrement();

	protected double time; // absolute simulation time (not a duration)
	protected boolean cancelled;
	private boolean triggered;

	/** @param p delay T after which event will be triggered (measured from now, i.e., the current simulation time) */
	public Event(double p) {time=Engine.time()+p;}
	
	
	/** allows to set an absolute time for the event 
	 * 
	 * DONT USE UNLESS YOU ARE CERTAIN ABOUT ITS CONSEQUENCES
	 */
	public void setAbsTime(double t)
	{
	    // Times not after now are ignored, so the event keeps its constructor time.
	    if(t>Engine.time()) time=t;
	}

	/** gets post time */
	public final double time() {return time;}

	/** for sorting events by time (ties broken with insertion order) */
	public final int compareTo(Event e) { // needed when events are posted on mason schedule, since it uses a treemap for sorting events
		// Orders by time, then by creation index. Distinct events never compare equal, which
		// Mason's sorted schedule needs to keep both.
		double c=time-e.time;
		int r=0;
		if(c>0) r=1;
		else if(c<0) r=-1;
		else { // ties broken with event index
			if(index>e.index) r=1;
			else if(index<e.index) r=-1;
		}
		return r;
	}

	/** true iff triggered */
	public final boolean triggered() {return triggered;}

	/** true iff pending */
	public final boolean pending() {return (!cancelled && !triggered);}

	/** true iff cancelled */
	public final boolean cancelled() {return cancelled;}

	/** cancels post */
	public final void cancel() {cancelled=true;}

	/** triggers post */
	public final void trigger() {
		// Set before handle so pending() is already false inside the handler.
		triggered=true;
		handle();
	}

	/** method that should provide implementation of handler for the event (to be defined in subclasses) */
	public abstract void handle();
	
	public String logRepShort() {return "";}
	public String logRepLong() {return "";}

	/** needed for Mason simulator, when an event is scheduled into mason schedule */
	@Override
	public void step(SimState arg0) {
		// Cancelled events still come off the Mason schedule but are skipped.
		if(!cancelled) {
			if(Param.Verbosity>0)Engine.log.println("--- Simulation Time "+Log.tf.format(time())+" ---");
			trigger();
		}
		
	}

}
