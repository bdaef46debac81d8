/*
 * Simulated node: it owns an address and lists of incoming and outgoing links, and its knowledge
 * manager sends knowledge as bundles. requestStatusTransmission wraps a payload in a bundle and
 * sends it on an up link to the destination. handleBundleReception passes arriving knowledge back
 * to the manager together with the sender.
 */
package cf.sim;

import cf.common.Node;
import cf.common.World;
import cf.sim.dtn.Address;
import cf.sim.dtn.Bundle;
import cf.sim.dtn.KnowledgePayload;
import cf.sim.dtn.SimKnowledgeManager;
import cf.sim.dtn.SimLink;
import cf.sim.dtn.SimLinkList;

/** A node of the simulator: it sends its knowledge to its neighbours in bundles over its links. */
public class SimNode extends Node {

	private Address addr;
	private SimLinkList outgoingLinks=new SimLinkList();
	private SimLinkList incomingLinks=new SimLinkList();

	/** the world must be a SimWorld */
	public SimNode(World world,String name) {
		super(world,name);
		addr=new Address(this);
		// The cast throws ClassCastException when world is not a SimWorld.
		km=new SimKnowledgeManager((SimWorld)world,this);
	}

	@Override
	public SimNode node() {return this;}

	/** the address of this node */
	public Address addr() {return addr;}

	public SimLinkList outgoingLinks() {return outgoingLinks;}

	public SimLinkList incomingLinks() {return incomingLinks;}

	/** the outgoing links that are up */
	public SimLinkList availableLinks() {
		// A new list is built on each call, showing which links are up right now.
		SimLinkList r=new SimLinkList();
		for(SimLink l:outgoingLinks) if(l.up()) r.add(l);
		return r;
	}

	/** sends the knowledge in a bundle over an up link to the destination's node; with no such link the bundle is discarded */
	public void requestStatusTransmission(Address dest,KnowledgePayload p,double expiration) {
		Bundle b=new Bundle((SimWorld)world,dest,this,p,expiration);
		for(SimLink l:availableLinks()) {
			// Only a direct link counts; the first matching up link is used and the method
			// returns, so the bundle is sent once.
			if(l.receiver()==dest.node()) {l.send(b.newTransmission()); return;}
		}
		// Reached only when no up link leads to the destination's node.
		b.handleDiscard();
	}

	/** a bundle arrived: its knowledge goes to this node's knowledge manager */
	public void handleBundleReception(Bundle b) {
		// Bundles with other payloads, such as data, are ignored here.
		if(b.payload() instanceof KnowledgePayload)
			((SimKnowledgeManager)km).handleStatusDelivery(b.src(),(KnowledgePayload)b.payload());
	}

}
