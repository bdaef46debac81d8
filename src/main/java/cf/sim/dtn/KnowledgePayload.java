/*
 * Carries a knowledge base inside a status bundle and estimates the size it takes on the link.
 */
package cf.sim.dtn;

import cf.common.KnowledgeBase;
import cf.common.Param;

/** Knowledge items sent to a neighbor in a status bundle */
public class KnowledgePayload extends Payload {

    private KnowledgeBase knowledge;

    public KnowledgePayload(KnowledgeBase knowledge) {
        this.knowledge = knowledge;
    }

    public KnowledgeBase knowledge() {
        return this.knowledge;
    }

    /** Each item counts Param.AvgKnowledgeItemSize, plus the bundle header */
    @Override
    public double realSize() {
        // For example, 3 items of size 100 with a header of 40 give 340; an empty base still costs
        // the header.
        return this.knowledge.size() * Param.AvgKnowledgeItemSize + Param.BundleHeaderSize;
    }

}
