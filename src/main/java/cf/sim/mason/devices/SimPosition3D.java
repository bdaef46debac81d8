/*
 * Holds a device's 3D coordinates and changes them through the event queue. move posts a MoveEvent
 * with a delay of one time unit. When that event fires, handleMoveEvent writes all three new
 * coordinates, calls update so subclasses can redraw, and notifies each attached
 * PositionApplication. A move requested while an earlier one is pending replaces it.
 */
package cf.sim.mason.devices;

import cf.api.CyberApplication;
import cf.api.devices.Position3D;
import cf.api.devices.PositionApplication;
import cf.common.Event;
import cf.common.Model;
import cf.sim.mason.SimWorldMason;

public class SimPosition3D extends Model implements Position3D {
	
	private double posx = 0;
	private double posy = 0;
	private double posz = 0;

	public final double posx() { return(posx); }
	public final double posy() { return(posy); }
	public final double posz() { return(posz); }
	
	/**
	 * Writes the coordinates directly, without calling update or notifying applications as a
	 * completed move does.
	 */
	public final void setPos(double posx, double posy, double posz) {
		this.posx = posx;
		this.posy = posy;
		this.posz = posz;
	}

	public SimPosition3D(SimWorldMason world) { this(world, null, null); }
	public SimPosition3D(SimWorldMason world, Model parent) { this(world, parent, null); }
	public SimPosition3D(SimWorldMason world, Model parent, String name) {
		super(world, parent, name);
		// Runs during construction, so an overriding update sees its own subclass fields still
		// unset.
		update();
	}

	public String logRepLong() {
		return (super.logRepLong() + " Position: (" + 
			posx + "," + posy + "," + posz + ")");
	}
	
	/* overridable when actual graphics must be updated according to
	 * posx, posy, posz 
	*/
	public void update() {} 
	
	public void addApplication(PositionApplication app) {
		addApplication((CyberApplication)app);
	}

	// MOVE

	private MoveEvent lastMoveEvent;

	public void move(double newx, double newy, double newz) {
		log("initiating move");
		// Cancelling the still-pending move means applications are notified only for the newest
		// target, not for a stale one.
		if ((lastMoveEvent != null) && lastMoveEvent.pending()) {
			lastMoveEvent.cancel(); log("cancelling previous move");
		}
		lastMoveEvent = new MoveEvent(this, 1, newx, newy, newz);
		postEvent(lastMoveEvent);
	}
	private void handleMoveEvent(MoveEvent e) {
		log("completing move");
		posx = e.newx; posy = e.newy; posz = e.newz;
		update();
		// Only applications that implement PositionApplication get the callback; other attached
		// applications are skipped.
		for (CyberApplication app : allApplications()) {
			if (app instanceof PositionApplication)
				((PositionApplication)app).handlePositionUpdate();
		}
	}

	class MoveEvent extends Event {
		SimPosition3D position; double newx; double newy; double newz;
		MoveEvent(SimPosition3D position, double delay, double newx, double newy, double newz)
		{
			super(delay);
			this.position = position;
			this.newx = newx; this.newy = newy; this.newz = newz;
		}
		public void handle() { position.handleMoveEvent(this); }
	}

}
