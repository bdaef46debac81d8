/*
 * Handles a received knowledge base as an event, so arriving items pass through the event queue.
 */
package cf.real;

import cf.api.ApplicationKnowledge;
import cf.common.Event;
import cf.common.KnowledgeBase;

/** Hands each item of a received knowledge base to the network node's knowledge manager. */
public class CheckIncomingKnowledgeEvent extends Event {

	private RealWorld world;
	private KnowledgeBase kb;

	public CheckIncomingKnowledgeEvent(double delay, RealWorld world, KnowledgeBase kb) {
		super(delay);
		this.world = world;
		this.kb = kb;
	}

	public void handle() {
		// The sender is null because the items came from another engine rather than from a local
		// node; the manager drops expired and stale ones.
		for(ApplicationKnowledge k : kb) world.networkNode().km().handleKnowledgeUpdate(null, k);
	}

}
