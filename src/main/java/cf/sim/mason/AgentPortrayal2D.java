/*
 * Passes the colour and diameter unchanged to MASON's OvalPortrayal2D, which draws the agent as a
 * filled oval of that size.
 */
package cf.sim.mason;

import java.awt.Color;

import sim.portrayal.simple.OvalPortrayal2D;

/** A disc standing for an agent in a 2D environment; it is drawn as its own portrayal */
public class AgentPortrayal2D extends OvalPortrayal2D {

    private static final long serialVersionUID = 1L;

    public AgentPortrayal2D(Color color, double diameter) {
        super(color, diameter);
    }

}
