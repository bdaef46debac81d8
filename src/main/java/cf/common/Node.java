/*
 * Base for nodes: it holds the knowledge manager and passes expiry notices to the hosted
 * applications. In real time it runs a daemon thread that takes due events from the queue the node
 * shares with its applications. Pool mode uses threadAllocated and skip_event_list instead,
 * guarded by the node's lock, so each node has at most one pool thread.
 */
package cf.common;

import cf.api.ApplicationEvent;
import cf.api.ApplicationKnowledge;
import cf.api.CyberApplication;
import cf.api.CyberNode;

import java.util.LinkedList;

/** A node: it hosts applications, has a knowledge manager and, in real time, its own event thread. */
public abstract class Node extends Model implements CyberNode {

	/** pool mode: a pool thread is running this node's events */
	public boolean threadAllocated=false;
	/** pool mode: events that arrived while a pool thread ran this node */
	public LinkedList<ApplicationEvent> skip_event_list=new LinkedList<ApplicationEvent>();

	/**
	 * Assigned by subclass constructors.
	 */
	protected KnowledgeManager km;
	/**
	 * Volatile so the loop sees a halt() made from another thread.
	 */
	private volatile boolean halted=false;

	public Node(World pn,String n) {super(pn,n);}

	public Node node() {return this;}

	public KnowledgeManager km() {return km;}

	public boolean threadAllocated() {return threadAllocated;}

	/** tells each application that the knowledge expired */
	public void handleKnowledgeExpired(ApplicationKnowledge k) {
		for(CyberApplication app:allApplications()) app.handleKnowledgeExpired(k);
	}

	/** starts the thread that runs this node's queue (and its applications', which share it) in real time */
	public void start() {
		Thread t=new Thread(logRepShort()) {
			public void run() {
				while(!halted) {
					Event e;
					synchronized(queue) {e=queue.peek();}
					if(e==null || Engine.time()<e.time()) {
						// Sleeps until the next event is due plus 1 ms, but never longer than
						// Param.MaxSleepTime, so events added meanwhile are noticed; for example,
						// an event 0.25 s away gives 251 ms.
						long sleep=(e==null? Param.MaxSleepTime : 1+(long)(1000*(e.time()-Engine.time())));
						// An interrupt, such as the one from halt, just ends the sleep early so
						// the loop rechecks halted.
						try {Thread.sleep(Math.min(sleep,Param.MaxSleepTime));} catch(InterruptedException ie) {}
						continue;
					}
					// The queue is locked only to peek and remove, not while the event runs, so
					// other threads can add events meanwhile.
					synchronized(queue) {queue.remove(e);}
					if(!e.cancelled()) e.trigger();
				}
			}
		};
		// A daemon thread does not keep the JVM alive.
		t.setDaemon(true);
		myThread=t;
		// Applications share the node's queue, so they are marked as running on the same thread.
		for(CyberApplication app:allApplications()) if(app instanceof Model) ((Model)app).myThread=t;
		t.start();
	}

	/** stops the node's thread */
	public void halt() {
		halted=true;
		if(myThread!=null) myThread.interrupt();
	}

}
