/*
 * World for the simulator, which also keeps the bundles of a run.
 */
package cf.sim;

import cf.common.World;
import cf.sim.dtn.Bundle;
import cf.sim.dtn.LinkType;
import cf.sim.dtn.SimLink;

import java.util.ArrayList;
import java.util.List;

/** The world of the simulator: its nodes are linked by simulated links. */
public class SimWorld extends World {

	private List<Bundle> allBundles=new ArrayList<Bundle>();

	/** the bundles kept (see Param.KeepBundles) */
	public List<Bundle> allBundles() {return allBundles;}

	/** creates a link from a to b and one from b to a, both up, and returns the one from a to b */
	public SimLink addSymmetricLink(SimNode a,SimNode b,LinkType type,double cost,double latency,double bandwidth,double errorRate) {
		SimLink ab=new SimLink(a,b,type,cost,latency,bandwidth,errorRate);
		// Both links get the same cost, latency, bandwidth and error rate; only the a-to-b link is
		// returned.
		new SimLink(b,a,type,cost,latency,bandwidth,errorRate);
		return ab;
	}

}
