/*
 * Processes one received HELLO: it moves this engine's clock forward when the sender's clock is
 * ahead, then records the sender as a neighbour at the packet's source address and port.
 */
package cf.real;

import cf.common.Engine;
import cf.common.Event;

import java.net.DatagramPacket;

/** Records the sender of a HELLO as a neighbour, and syncs the clock with it. */
public class CheckIncomingIPKnowledgeEvent extends Event {

	/** clocks that differ by less (in s) are left as they are */
	public static final double SyncTolerance = 0.1;

	private RealWorld world;
	private IPKnowledge ipk;
	private DatagramPacket dp;

	public CheckIncomingIPKnowledgeEvent(double delay, RealWorld world, IPKnowledge ipk, DatagramPacket dp) {
		super(delay);
		this.world = world;
		this.ipk = ipk;
		this.dp = dp;
	}

	public void handle() {
		// The engine that started first keeps its clock: the other one moves forward to it.
		double diff = ipk.time - Engine.time();
		// Only a positive gap above the tolerance changes the clock; for example, a sender at 12.5
		// and a local time of 12.0 give 0.5, so the clock moves by 0.5, while a gap of 0.05 or a
		// negative gap is ignored.
		if(diff > SyncTolerance) Engine.fixTime(diff);
		world.addNeighbor(ipk.engineId, dp.getAddress(), dp.getPort());
	}

}
