/*
 * Builds two nodes a and b joined by a wireless link, gives a's knowledge manager one
 * NodeParamKnowledge item, and drives the simulator to chosen times with runUntil(). The tests
 * follow one status bundle across the link, through corruption and a cut-off, and count status
 * transmissions under the dissemination policies.
 */
package cf.sim.dtn;

import static org.junit.Assert.*;

import cf.api.ApplicationKnowledge;
import cf.common.Event;
import cf.common.Param;
import cf.sim.SimEngine;
import cf.sim.SimNode;
import cf.sim.SimWorld;

import org.junit.Before;
import org.junit.Test;

/** Status bundles over a simulated link, on the simulator's own queue. */
public class SimNetworkTest {

	SimWorld world;
	SimNode a, b;
	SimLink ab;
	ApplicationKnowledge k;

	@Before
	public void twoLinkedNodes() {
		Param.EnableMason = false;
		// KeepBundles keeps every bundle in world.allBundles(), which the tests read.
		Param.KeepBundles = true;
		Param.KeepDataBundlesOnly = false;
		SimEngine.initialize();
		world = new SimWorld();
		a = new SimNode(world, "a");
		b = new SimNode(world, "b");
		link(0);
		k = new NodeParamKnowledge(a, a);
		a.km().requestUpdate(k);
	}

	void link(double errorRate) {
		// Clearing a's outgoing links first leaves only the new a-to-b link for a to send on; b's
		// links are not cleared.
		a.outgoingLinks().clear();
		ab = world.addSymmetricLink(a, b, LinkType.Wireless, 0, 2, 100, errorRate); // a 200 size bundle: sent in 2 s, there 2 s later
	}

	void runUntil(double t) {
		// Successive calls resume the same clock, so runUntil(3.9) and then runUntil(4.1) bracket
		// the arrival at 4 s.
		Param.MaxTime = t;
		new SimEngine().run();
	}

	SimKnowledgeManager km(SimNode n) { return (SimKnowledgeManager) n.km(); }

	/**
	 * The most recently recorded bundle.
	 */
	Bundle inTransit() { return world.allBundles().get(world.allBundles().size() - 1); }

	@Test
	public void aStatusBundleCrossesTheLinkAndItsKnowledgeReachesTheReceiver() {
		km(a).transmitStatus();
		Bundle sent = world.allBundles().get(0);
		assertEquals(1, sent.transmissions());
		assertTrue(sent.created());
		assertEquals(BundleState.InTransit, inTransit().status);
		runUntil(3.9);
		// At 3.9 s the bundle is still on its 2 s latency leg; by 4.1 s it has arrived.
		assertTrue(b.km().kb().isEmpty());
		runUntil(4.1);
		assertTrue(inTransit().received());
		assertEquals(1, inTransit().hops());
		ApplicationKnowledge received = b.km().kb().get(0);
		// b holds its own copy: the copy covers k and marks both nodes aware, while a's original
		// never learns of b.
		assertNotSame(k, received);
		assertTrue(received.subsumes(k));
		assertTrue(received.aware.get(a.index()) && received.aware.get(b.index()));
		assertFalse(k.aware.get(b.index()));
		assertEquals(1, SimKnowledgeManager.totStatusDeliveries(world));
	}

	@Test
	public void aCorruptedBundleIsLost() {
		// errorRate 1 corrupts every unit, so the end of sending reports an error and no reception
		// is posted.
		link(1);
		km(a).transmitStatus();
		runUntil(10);
		assertTrue(inTransit().lost());
		assertTrue(b.km().kb().isEmpty());
	}

	@Test
	public void aLinkGoingDownWhileSendingCutsTheBundleOff() {
		km(a).transmitStatus();
		// At 1 s the 2 s sending is halfway, so down() cuts it off, and the down link leaves a
		// with no available link.
		a.postEvent(new Event(1) { public void handle() { ab.down(); } });
		runUntil(10);
		assertTrue(inTransit().lost());
		assertTrue(b.km().kb().isEmpty());
		assertTrue(a.availableLinks().isEmpty());
	}

	/**
	 * The timeout fails the test instead of letting a route search hang.
	 */
	@Test(timeout = 5000)
	public void theNextHopToAnotherNodeIsThatNode() {
		assertEquals(b.index(), km(a).nextHop(a.index(), b.index()));
	}

	/** status bundles sent in two rounds, the receiver never hearing of the item */
	int resends(Param.DisseminationPolicyEnum policy) {
		Param.DisseminationPolicy = policy;
		// errorRate 1 keeps b from ever receiving the item, so b is still unaware of it in the
		// second round.
		link(1);
		km(a).transmitStatus();
		runUntil(10);
		km(a).transmitStatus();
		return SimKnowledgeManager.totStatusTransmissions(world);
	}

	@Test
	public void floodSendsAnItemOnceToEachNeighbour() {
		// Over two rounds, flood sends the item to b only once.
		assertEquals(1, resends(Param.DisseminationPolicyEnum.FLOOD));
	}

	@Test
	public void probabilisticReflectionSendsAgainToANeighbourNotKnownToHoldIt() {
		// Probabilistic reflection sends it again in the second round, giving 2.
		assertEquals(2, resends(Param.DisseminationPolicyEnum.PROB_REF));
	}

	/** whether an item that the neighbour holds already is reflected to it */
	boolean reflects(Param.DisseminationPolicyEnum policy, double reflection, double probability) {
		Param.DisseminationPolicy = policy;
		Param.ReflectionParameter = reflection;
		k.transmissionProbability = probability;
		// b is marked aware beforehand, so any transmission counted is a reflection.
		k.aware.set(b.index());
		km(a).transmitStatus();
		return SimKnowledgeManager.totStatusTransmissions(world) == 1;
	}

	@Test
	public void probabilisticReflectionReflectsWithTheReflectionParameter() {
		// Reflection parameter 0 with item probability 1 sends nothing, while 1 with 0 sends: only
		// the parameter counts.
		assertFalse(reflects(Param.DisseminationPolicyEnum.PROB_REF, 0, 1));
		// Running the setup again gives fresh nodes, engine and item before the second check.
		twoLinkedNodes();
		assertTrue(reflects(Param.DisseminationPolicyEnum.PROB_REF, 1, 0));
	}

	@Test
	public void fineReflectionReflectsWithTheItemsTransmissionProbability() {
		// For the fine variant the roles swap: only the item's transmissionProbability counts.
		assertFalse(reflects(Param.DisseminationPolicyEnum.PROB_REF_FINE, 1, 0));
		twoLinkedNodes();
		assertTrue(reflects(Param.DisseminationPolicyEnum.PROB_REF_FINE, 0, 1));
	}

}
