/*
 * Accepts an update only if it is unexpired and fresh in the knowledge base, stores it, then
 * delivers it to every application on the node. On the network node it is also forwarded to the
 * neighbour engines.
 */
package cf.real;

import cf.api.ApplicationKnowledge;
import cf.api.CyberApplication;
import cf.common.KnowledgeManager;
import cf.common.Node;
import cf.common.World;

/** Knowledge manager for real mode: new knowledge goes to the node's applications and, from the network node, to the neighbour engines. */
public class RealKnowledgeManager extends KnowledgeManager {

	public RealKnowledgeManager(World world, RealNode node) {super(world, node);}

	@Override
	public void initialize() {}

	@Override
	public boolean handleKnowledgeUpdate(Node from, ApplicationKnowledge k) {
		// Rejecting stale items here keeps an item that comes back from the network from being
		// delivered and forwarded a second time.
		if(k.expired() || !fresh(k)) return false;
		update(k);
		indirectUpdates++;
		manageKnowledge(k);
		return true;
	}

	@Override
	public void manageKnowledge(ApplicationKnowledge k) {
		for(CyberApplication app : node.allApplications()) k.handle(app);
		if(((RealNode)node).isNetworkNode()) ((RealWorld)world).sendKnowledge(k);
	}

	@Override
	public void print() {}

}
