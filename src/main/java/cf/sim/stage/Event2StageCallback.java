/*
 * Wraps one Event for Stage; cancellation is checked when Stage calls back, not when the event is
 * scheduled.
 */
package cf.sim.stage;

import cf.common.Event;

/** The callback through which Stage triggers an event (unless it was cancelled). */
public class Event2StageCallback implements SimulationInterface.Callback {

	private Event e;

	public Event2StageCallback(Event e) {this.e = e;}

	public void call() {if (!e.cancelled()) e.trigger();}

}
