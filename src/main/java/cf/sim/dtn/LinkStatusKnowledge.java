/*
 * Knowledge item recording whether one SimLink was up, stamped with the creator's name and the
 * simulation time, never expiring. Two items relate only if the inherited test holds and both hold
 * the same link object.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** The status (up or down) of a link, made by a node's knowledge manager; it never expires */
public class LinkStatusKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimLink link;

    /** The link state when this item was made */
    private boolean up;

    public LinkStatusKnowledge(SimNode creatorNode, SimLink link) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.link = link;
        // Copied once here, so a later down() on the link leaves this item unchanged.
        this.up = link.up();
    }

    /** Only knowledge about the same link is related */
    @Override
    public boolean related(ApplicationKnowledge k) {
        return super.related(k) && ((LinkStatusKnowledge)k).link == this.link;
    }

}
