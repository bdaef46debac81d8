/*
 * Knowledge item that holds one SimNode and is stamped with its creator's name and the simulation
 * time; its lifetime is infinite and its relatedness is the inherited one.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** The status of a node, made by a node's knowledge manager; it never expires */
public class NodeStatusKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimNode node;

    public NodeStatusKnowledge(SimNode creatorNode, SimNode node) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.node = node;
    }

}
