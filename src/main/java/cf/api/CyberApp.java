/*
 * Base class for applications: each one is a model registered with its node that shares the node's
 * event queue, so its events run in order with the node's events. Knowledge it posts goes to the
 * node's knowledge manager, and kb reads that manager's knowledge base.
 */
package cf.api;

import cf.common.KnowledgeBase;
import cf.common.Model;
import cf.common.Node;

/**
 * Base of the applications: a model named as its node, whose events run in its node's queue.
 */
public abstract class CyberApp extends Model implements CyberApplication {

	public CyberNode node;

	public CyberApp(CyberNode n) {
		// The node's own name String, so creator() of this app's knowledge is that very object.
		super(((Model)n).world, (Model)n, n.name());
		node = n;
		// Uses the node's queue instead of its own, so whatever runs the node's queue, including
		// the node's thread, also runs this application's events.
		queue = ((Model)n).queue();
		n.addApplication(this);
	}

	/**
	 * Casts up to Event to call the inherited Model method rather than recursing into this
	 * overload.
	 */
	public void postEvent(ApplicationEvent e) {postEvent((cf.common.Event)e);}

	public void handleEvent(ApplicationEvent e) {}

	/** hands the knowledge to the node's knowledge manager, which stores and disseminates it */
	public void postKnowledge(ApplicationKnowledge k) {((Node)node).km().requestUpdate(k);}

	public void handleKnowledge(ApplicationKnowledge k) {}

	public void handleKnowledgeExpired(ApplicationKnowledge k) {}

	public KnowledgeBase kb() {return ((Node)node).km().kb();}

}
