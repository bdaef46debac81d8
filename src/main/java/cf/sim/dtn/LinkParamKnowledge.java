/*
 * Knowledge item about one SimLink, stamped with the creator node's name and the simulation time,
 * with an infinite lifetime. It counts as related only when the inherited test holds and the other
 * item names the very same link object.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** The parameters of a link, made by a node's knowledge manager; it never expires */
public class LinkParamKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimLink link;

    public LinkParamKnowledge(SimNode creatorNode, SimLink link) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.link = link;
    }

    /** Only knowledge about the same link is related */
    @Override
    public boolean related(ApplicationKnowledge k) {
        return super.related(k) && ((LinkParamKnowledge)k).link == this.link;
    }

}
