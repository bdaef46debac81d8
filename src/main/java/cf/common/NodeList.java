/*
 * Typed list of nodes, as returned by World.allNodes.
 */
package cf.common;

import java.util.ArrayList;

/** A list of nodes. */
public class NodeList extends ArrayList<Node> {

	private static final long serialVersionUID = 1L;

}
