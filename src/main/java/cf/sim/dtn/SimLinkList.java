/*
 * An ArrayList of SimLink that adds only a serialVersionUID for serialization.
 */
package cf.sim.dtn;

import java.util.ArrayList;

/** A list of links */
public class SimLinkList extends ArrayList<SimLink> {

    private static final long serialVersionUID = 1L;

}
