/*
 * Builds a 3D MASON world with one position device and checks that its portrayal sits at the
 * origin from the start and at (10,20,30) after a move and a 5 s run.
 */
package cf.sim.mason;

import static org.junit.Assert.*;

import cf.common.Param;
import cf.sim.SimEngine;
import cf.sim.SimNode;

import org.junit.Test;

import sim.util.Double3D;

public class SimPosition3DMasonTest {

	@Test
	public void aPositionDeviceMovesInThe3DEnvironment() {
		Param.EnableMason = true;
		SimEngine.initialize();
		SimWorld3DMason world = new SimWorld3DMason();
		SimPosition3DMason pos = new SimPosition3DMason(world, new SimNode(world, "robot"), "position");
		assertEquals(new Double3D(0, 0, 0), world.environment.getObjectLocation(pos.portrayal)); // drawn from the start
		// start() resets the schedule and initializes the world before the move.
		world.simstate.start();
		pos.move(10, 20, 30);
		Param.MaxTime = 5;
		new SimEngine().run();
		assertEquals(30, pos.posz(), 0);
		assertEquals(new Double3D(10, 20, 30), world.environment.getObjectLocation(pos.portrayal));
	}

}
