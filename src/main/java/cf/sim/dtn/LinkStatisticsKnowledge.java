/*
 * Knowledge item for the statistics of one SimLink, created with the creator node's name, the
 * current simulation time and an infinite lifetime. Relatedness adds to the inherited test a check
 * that both items hold the identical link object.
 */
package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.sim.SimEngine;
import cf.sim.SimNode;

/** The statistics of a link, made by a node's knowledge manager; it never expires */
public class LinkStatisticsKnowledge extends ApplicationKnowledge {

    private static final long serialVersionUID = 1L;

    private SimLink link;

    public LinkStatisticsKnowledge(SimNode creatorNode, SimLink link) {
        super(creatorNode.name(), SimEngine.time(), Double.POSITIVE_INFINITY);
        this.link = link;
    }

    /** Only knowledge about the same link is related */
    @Override
    public boolean related(ApplicationKnowledge k) {
        return super.related(k) && ((LinkStatisticsKnowledge)k).link == this.link;
    }

}
