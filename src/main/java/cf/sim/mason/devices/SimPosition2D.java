/*
 * Holds a device's 2D coordinates and changes them through the event queue. move posts a MoveEvent
 * with a delay of one time unit. When that event fires, handleMoveEvent writes the new
 * coordinates, calls update so subclasses can redraw, and notifies each attached
 * PositionApplication. A move requested while an earlier one is pending replaces it.
 */
package cf.sim.mason.devices;

import cf.api.CyberApplication;
import cf.api.devices.Position2D;
import cf.api.devices.PositionApplication;
import cf.common.Event;
import cf.common.Model;
import cf.sim.mason.SimWorldMason;

public class SimPosition2D extends Model implements Position2D {
	
	private double posx = 0;
	private double posy = 0;

	public final double posx() { return(posx); }
	public final double posy() { return(posy); }
	
	/**
	 * Writes the coordinates directly, without calling update or notifying applications as a
	 * completed move does.
	 */
	public final void setPos(double posx, double posy) {
		this.posx = posx;
		this.posy = posy;
	}

	public SimPosition2D(SimWorldMason world) { this(world, null, null); }
	public SimPosition2D(SimWorldMason world, Model parent) { this(world, parent, null); }
	public SimPosition2D(SimWorldMason world, Model parent, String name) {
		super(world, parent, name);
		// Runs during construction, so an overriding update sees its own subclass fields still
		// unset.
		update();
	}

	public String logRepLong() {
		return (super.logRepLong() + " Position: (" + 
			posx + "," + posy + ")");
	}
	
	/* overridable when actual graphics must be updated according to
	 * posx, posy 
	*/
	public void update() {} 
	
	public void addApplication(PositionApplication app) {
		addApplication((CyberApplication)app);
	}

	// MOVE

	private MoveEvent lastMoveEvent;

	public void move(double newx, double newy) {
		log("initiating move");
		// Cancelling the still-pending move means applications are notified only for the newest
		// target, not for a stale one.
		if ((lastMoveEvent != null) && lastMoveEvent.pending()) {
			lastMoveEvent.cancel(); log("cancelling previous move");
		}
		lastMoveEvent = new MoveEvent(this, 1, newx, newy);
		postEvent(lastMoveEvent);
	}
	private void handleMoveEvent(MoveEvent e) {
		log("completing move");
		posx = e.newx; posy = e.newy;
		update();
		// Only applications that implement PositionApplication get the callback; other attached
		// applications are skipped.
		for (CyberApplication app : allApplications()) {
			if (app instanceof PositionApplication)
				((PositionApplication)app).handlePositionUpdate();
		}
	}

	class MoveEvent extends Event {
		SimPosition2D position; double newx; double newy;
		MoveEvent(SimPosition2D position, double delay, double newx, double newy)
		{
			super(delay);
			this.position = position;
			this.newx = newx; this.newy = newy;
		}
		public void handle() { position.handleMoveEvent(this); }
	}

}
