/*
 * Discrete-event engine for simulation. initialize fixes the mode flags and resets the clock,
 * queue, random streams and logs; run then sets up the world and processes events in time order.
 * With MASON enabled, the world's SimState schedule is stepped instead of the engine's own queue.
 */
package cf.sim;

import cf.common.Engine;
import cf.common.Event;
import cf.common.KnowledgeManager;
import cf.common.Param;
import cf.common.World;
import cf.sim.mason.SimWorldMason;
import cf.util.Dist;
import cf.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.PriorityQueue;

import sim.engine.SimState;

/**
 * The engine of the simulator: simulated time and network. It runs the events in time order,
 * from its own queue or, with Param.EnableMason, from MASON's schedule.
 */
public class SimEngine extends Engine {

	/** sets the simulator's parameters; call it before creating the world */
	public static void initialize() {
		Engine.initialize();
		Param.RealMode = false;
		Param.RealTime = false;
		Param.CyberThread = false;
		Param.UseRealNetwork = false;
		Param.UseSimNetwork = true;
		Param.SharedKnowledgeBase = false;
		// Each initialize starts a fresh run at time 0 with an empty queue.
		time = 0;
		q = new PriorityQueue<Event>();
		dist = new Dist(Param.SimulationSeed);
		// Both random streams use the same seed, so runs with the same seed repeat exactly.
		KnowledgeManager.dist = new Dist(Param.SimulationSeed);
		try {
			// Log files are named after the engine id; if they cannot be opened, startup stops
			// with a RuntimeException.
			log = new Log(Param.LoggingDirectory + File.separator + "trace-" + myEngineId() + ".log");
			rep = new Log(Param.LoggingDirectory + File.separator + "report-" + myEngineId() + ".log");
		} catch (IOException e) {throw new RuntimeException(e);}
	}

	/** initializes the world (with MASON, by starting its SimState) and runs it until Param.MaxTime; display is not used */
	@Override
	public void run(World world, boolean display) {
		// With MASON the world must be a SimWorldMason, and its SimState is started in place of
		// world.initialize.
		if (Param.EnableMason) ((SimWorldMason)world).simstate.start();
		else world.initialize();
		run();
	}

	/**
	 * runs the events until none is left or Param.MaxTime is passed (MASON runs the events of one more
	 * time step); call it again after raising Param.MaxTime to go on
	 */
	@Override
	public void run() {
		if (Param.EnableMason) {
			SimState s = simworld.simstate;
			while (!s.schedule.scheduleComplete() && s.schedule.getTime() < Param.MaxTime) s.schedule.step(s);
			return;
		}
		Event e;
		// Peeking first leaves an event past MaxTime queued for a later call; for example, with
		// MaxTime 100 an event at 100 runs and one at 100.5 waits.
		while ((e = q.peek()) != null && e.time() <= Param.MaxTime) {
			q.poll();
			// The clock moves to each event's time before the cancel check, so even a cancelled
			// event advances it.
			time = e.time();
			if (!e.cancelled()) e.trigger();
		}
	}

}
