/*
 * Hands the colour and diameter unchanged to MASON's SpherePortrayal3D and adds no behaviour of
 * its own.
 */
package cf.sim.mason;

import java.awt.Color;

import sim.portrayal3d.simple.SpherePortrayal3D;

/** A sphere standing for an agent in a 3D environment */
public class AgentPortrayal3D extends SpherePortrayal3D {

    public AgentPortrayal3D(Color color, float diameter) {
        super(color, diameter);
    }

}
