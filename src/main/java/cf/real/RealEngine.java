/*
 * Abstract real-mode engine: subclasses supply the world through `createRealWorld`. `run()` calls
 * `initialize` to force real-mode parameters, opens the logs, initializes the world, runs the
 * event loop, then closes the world and prints the model. The loop sleeps in slices of at most
 * `MaxSleepTime` ms until the head event is due. It then drains every due event, either triggering
 * it inline or, in single-queue thread mode, handing `ApplicationEvent`s to a pool one node at a
 * time.
 */
package cf.real;

import cf.api.ApplicationEvent;
import cf.common.CyberThreadForPool;
import cf.common.Engine;
import cf.common.Event;
import cf.common.Model;
import cf.common.Node;
import cf.common.Param;
import cf.common.World;
import cf.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;

/** The engine for real mode: handles real network communication and real time. */
public abstract class RealEngine extends Engine {
	
	/**
	 * Runs `Engine.initialize` first, so the overrides below win over anything it sets. The pool
	 * is created under the same `CyberThread && !MultiQ` test that the loop uses before calling
	 * `cyberThreadExecutor`.
	 */
	public static void initialize() {
		Engine.initialize();
		time = 0;
		q = new PriorityQueue<Event>();

		if (Param.EnableStage){
			Log.stderr.println("EnableStage should be off");
			System.exit(1);
		}
		Param.RealTime = true;		
		Param.SharedKnowledgeBase = true;
		Param.Rounds = 1;
		if (Param.CyberThread && !Param.MultiQ)
			cyberThreadExecutor = Executors.newFixedThreadPool(Param.ThreadPoolSize);

		if (Param.SharedKnowledgeBase)
			Param.UseSimNetwork = false;
		
		// `UseSimNetwork` ends up false whatever the line above decided.
		Param.UseSimNetwork = false;
		
		// Adds the current epoch seconds, so a `MaxTime` of `100000000` still means that many
		// seconds after start when the clock counts computer time.
		if (Param.UseComputerTime)
			Param.MaxTime += (System.currentTimeMillis() / 1000.0);
	}
	
    /** Main event loop: processes queued events in real time until the maximum time is reached
     * or all nodes have terminated */
	@Override
	public void run(World world, boolean display) {
		int count = 0;
		Event e = null;
		TimeThread tt = null;
		// Counted once; the all-terminated checks compare `terminated_node` against this snapshot.
		int node_num = world.allNodes().size();
        
        try {
        	while (true) {				
        		
        		if (time() > Param.MaxTime){
        			break;
        		}//if 
    			if (terminated_node==node_num){
    	        		Log.stdout.println("All node terminated ");
    	        		return;
    	        	}
        		
        		// The queue is read without locking only when there are neither cyber threads nor
        		// a real network; otherwise other threads may add events concurrently.
        		if (!Param.CyberThread && !Param.UseRealNetwork)
        			e = q.peek();
        		else synchronized (q) { e = q.peek(); }
        		if (e != null) {
					// Example: head event at `2.35` and `time()` at `2.0` gives `350`, capped to
					// `100` ms. The loop then rechecks, so an earlier event added meanwhile is not
					// overslept.
					int maxsleep = (int)(1000*(e.time() - time()));
					
					if (maxsleep > 0) {
						if(maxsleep > Param.MaxSleepTime){ 
							maxsleep = Param.MaxSleepTime;
						}//if
						
						try {
							Thread.sleep(maxsleep);
						} catch (InterruptedException e1) { }
					}//if
        		
	        	while (time() >= e.time()) {					
	       	        	// This `break` only leaves the drain loop; the outer check then returns.
	       	        	if (terminated_node==node_num){
	        	        		Log.stdout.println("All node terminated ");
	        	        		break;
	        	        	}
	       	        	
	        		if (!e.cancelled()) {
	        			// Each node runs at most one pooled `ApplicationEvent` at a time. While it
	        			// has a thread, further events go to its `skip_event_list` under the
	        			// node's lock instead.
	        			if (Param.CyberThread && !Param.MultiQ) {
	    	       			if (e instanceof ApplicationEvent) {
	    	       				ApplicationEvent ae = (ApplicationEvent)e;
	    	       				Node node = (Node) ae.node;
	        					synchronized (node) {
	        						if(!node.threadAllocated()) {	        		
	        							node.threadAllocated = true;
	        							cyberThreadExecutor.execute(new CyberThreadForPool(ae));
	        						}else
	        							node.skip_event_list.add(ae);
	        					}
	        				} else	
	        				e.trigger();
	        			} else e.trigger();
	        		}
	    			// Cancelled events are counted too.
	    			count++;
	
	          		if (!Param.CyberThread && !Param.UseRealNetwork) {
	        			q.remove(e);
	        			if ((e = q.peek()) == null)
	        				break;
	        		} else synchronized (q) {
	        			// Removes the processed event, then peeks the next one; the drain stops
	        			// when the queue is empty.
	        			q.remove(e);
					
	        			if ((e = q.peek()) == null)
	        				break;
	        		}
	        	}     
			}
        }
        // Reached only through the `MaxTime` break; both termination paths return without printing
        // this.
        Log.stdout.println("Events processed: " + count + " - maximum time reached");
        } finally {
        	if (tt != null)
        		tt.terminate();
        }

	}

	@Override
	public void run() throws IOException {
		// `initialize` must come before `createRealWorld` so the world sees the forced parameters.
		// `beginLogging` must come before the world is used, so `log` and `rep` exist.
		long StartTime = System.currentTimeMillis();

		Log.stdout.println("running in real mode ...");
		initialize();
    	start_time = System.currentTimeMillis();
    	
		RealWorld world = createRealWorld();
		beginLogging(world);
		world.initialize();
		run(world, true);
		rep.println("final world state");
		world.close();
		Model.printAll(world);
		endLogging();

	    long EndTime = System.currentTimeMillis();
	    Log.stdout.println("total computation time: " + Log.tf.format((EndTime - StartTime)/1000.0));
		Log.stdout.println("done");
		Log.stdout.println("");
	}

    /**  Also used by derived classes */
    public static void beginLogging(RealWorld world) throws IOException {
		// Falls back to the temporary directory when the name is empty or not an existing
		// directory. Files are named per engine, for example `trace-3.log` and `report-3.log`.
		String logHome = Param.LoggingDirectory;
		if (logHome.equals("") || !new File(logHome).isDirectory()) {
			logHome = System.getProperty("java.io.tmpdir");
			File logHomeDir = new File(logHome);
			if (!logHomeDir.isDirectory())
				logHomeDir.mkdirs();				
			Log.stdout.println("\"" + Param.LoggingDirectory + "\" doesn't exist. Logs are stored " +
					"under \"" + logHome + "\"");
		}
		log = new Log(logHome + File.separator + "trace-" + myEngineId() + ".log");
		rep = new Log(logHome + File.separator + "report-" + myEngineId() + ".log");
    }
    
    /** Also used by derived classes */
    public static void endLogging() throws IOException {
		// Only advances `round`; the log objects are not closed here.
		round++;
    }
    
    public abstract RealWorld createRealWorld();
    
}
