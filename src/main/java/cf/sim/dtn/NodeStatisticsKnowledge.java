/*
 * Knowledge item naming one SimNode, created with the creator's name, the current simulation time
 * and an infinite lifetime; it keeps the inherited relatedness test and offers no accessor for the
 * node.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** The statistics of a node, made by a node's knowledge manager; it never expires */
public class NodeStatisticsKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimNode node;

    public NodeStatisticsKnowledge(SimNode creatorNode, SimNode node) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.node = node;
    }

}
