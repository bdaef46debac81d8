/*
 * Checks that, with Param.EnableStage set, Engine events fire in time order on
 * SimulationInterface's clock, a cancelled event never fires, and an event added by a handler runs
 * at that handler's time plus its delay.
 */
package cf.sim.stage;

import static org.junit.Assert.*;

import cf.common.Engine;
import cf.common.Event;
import cf.common.Param;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StageTest {

	@Test
	public void eventsRunInTimeOrderOnStagesClock() {
		Param.EnableStage = true;
		final List<String> ran = new ArrayList<String>();
		class Recorded extends Event {
			String name;
			Recorded(String name, double delay) { super(delay); this.name = name; Engine.add(this); }
			public void handle() {
				ran.add(name + "@" + Engine.time());
				// Added at 0.5, d fires at 0.5 + 0.25 = 0.75, before a.
				if (name.equals("b")) new Recorded("d", 0.25);
			}
		}
		new Recorded("a", 2);
		new Recorded("b", 0.5);
		new Recorded("c", 1).cancel();
		// run takes microseconds, so 3e6 moves the clock to the 3.0 expected below.
		SimulationInterface.run(3e6);
		assertEquals("[b@0.5, d@0.75, a@2.0]", ran.toString());
		assertEquals(3.0, Engine.time(), 0);
	}

}
