/*
 * Node for real mode whose knowledge manager delivers knowledge locally and, on the world's
 * network node, also over the network.
 */
package cf.real;

import cf.common.World;

/** A node in real mode, with a knowledge manager that also uses the real network. */
public class RealNode extends cf.common.Node {

	public RealNode(World world, String name) {
		super(world, name);
		// Created after super so the manager receives a fully constructed node.
		km = new RealKnowledgeManager(world, this);
	}

	/** true for the node whose knowledge goes to and comes from the network */
	public boolean isNetworkNode() {
		return world instanceof RealWorld && ((RealWorld)world).networkNode() == this;
	}

}
