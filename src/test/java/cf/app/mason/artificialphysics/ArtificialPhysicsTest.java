/*
 * Runs the artificial physics world for 400 s, on MASON or on the engine's own queue, and checks
 * every robot's view of the others. One more test feeds a robot a position equal to its own.
 */
package cf.app.mason.artificialphysics;

import static org.junit.Assert.*;

import cf.api.ApplicationKnowledge;
import cf.common.Param;
import cf.sim.SimEngine;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import sim.util.Double2D;

/** Ten robots that know each other only through knowledge sent over the simulated links. */
public class ArtificialPhysicsTest {

	/**
	 * Param is global, so each run sets the queue choice and the 400 s limit itself before
	 * initializing the engine and building a world.
	 */
	ArtificialPhysicsWorld run(boolean mason) {
		Param.EnableMason = mason;
		Param.MaxTime = 400;
		SimEngine.initialize();
		ArtificialPhysicsWorld world = new ArtificialPhysicsWorld();
		new SimEngine().run(world, false);
		return world;
	}

	void assertRobotsKnowEachOtherAndPassAPhase(ArtificialPhysicsWorld world) {
		int maxPhase = 0;
		for (ArtificialPhysicsApp app : world.app) {
			// Each robot must count the nine others; adding both coordinates lets one NaN check
			// catch either of them.
			assertEquals(app.name(), 9, app.numnodes);
			assertFalse(Double.isNaN(app.posx() + app.posy()));
			maxPhase = Math.max(maxPhase, app.phase);
			// knowledge made with no lifetime stays: a position of each of the ten robots
			Set<String> creators = new HashSet<String>();
			for (ApplicationKnowledge k : app.kb()) if (k instanceof PositionKnowledge) creators.add(k.creator());
			assertEquals(10, creators.size());
		}
		// Only the highest phase reached by any robot must be 2 or more.
		assertTrue(maxPhase >= 2);
	}

	@Test
	public void robotsLearnTheOtherNineAndReachAGoalOnMason() {
		ArtificialPhysicsWorld world = run(true);
		assertRobotsKnowEachOtherAndPassAPhase(world);
		ArtificialPhysicsApp app = world.app[0];
		// assertSame: the item's creator is the very String that the app's name() returns.
		assertSame(app.name(), new PositionKnowledge(app).creator());
		assertEquals(10, world.environment.getAllObjects().numObjs); // the robots drawn where they are
		// Every robot's portrayal must be found at the exact coordinates that world.pos[i]
		// reports.
		for (int i = 0; i < 10; i++) assertNotNull(world.environment.getObjectsAtLocation(new Double2D(world.pos[i].posx(), world.pos[i].posy())));
	}

	@Test
	public void aRobotReportedAtTheVerySamePositionLeavesTheVelocityANumber() {
		Param.EnableMason = false;
		SimEngine.initialize();
		ArtificialPhysicsWorld world = new ArtificialPhysicsWorld();
		ArtificialPhysicsApp app = world.app[0];
		PositionKnowledge there = new PositionKnowledge(world.app[1]);
		there.posx = app.posx();
		there.posy = app.posy();
		// The item claims robot 1 stands exactly where robot 0 is, a distance of zero, before one
		// handleEvent() step.
		app.handlePosition(there);
		app.handleEvent();
		assertFalse(Double.isNaN(app.velocity_x + app.velocity_y));
	}

	@Test
	public void theSameRunsOnTheEnginesOwnQueue() {
		assertRobotsKnowEachOtherAndPassAPhase(run(false));
	}

}
