/*
 * Knowledge item recording that a given node received a given bundle, stamped with the simulation
 * time and never expiring.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** That the bundle with a sequence number was received by a node; it never expires */
public class BundleReceivedKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimNode node;
    private int seq;

    public BundleReceivedKnowledge(SimNode creatorNode, SimNode node, int seq) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.node = node;
        this.seq = seq;
    }

    /** True if this item tells that node n received bundle seq */
    public boolean bundleReceived(SimNode n, int seq) {
        return this.node == n && this.seq == seq;
    }

    /** Only knowledge about the same node and bundle is related */
    @Override
    public boolean related(ApplicationKnowledge k) {
        // super.related checks the class first and && stops when it differs, so the cast runs only
        // on items of this class; items about another node or bundle are not related.
        return super.related(k) && ((BundleReceivedKnowledge)k).bundleReceived(this.node, this.seq);
    }

}
