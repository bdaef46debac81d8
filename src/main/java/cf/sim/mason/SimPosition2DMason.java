/*
 * Shows a 2D position device in the MASON display: each update puts a green disc portrayal at the
 * device's current coordinates in the world's 2D environment, creating the portrayal the first
 * time it is needed.
 */
package cf.sim.mason;

import cf.api.devices.Position2D;
import cf.common.Model;
import cf.sim.mason.devices.SimPosition2D;

import java.awt.Color;

import sim.util.Double2D;

public class SimPosition2DMason extends SimPosition2D implements Position2D {
    
    public static final double DIAMETER = 8;
    
    AgentPortrayal2D portrayal;
    
    public SimPosition2DMason(SimWorldMason world) {
        super(world);
    }
    
    public SimPosition2DMason(SimWorldMason world, Model parent) {
        super(world, parent);
    }
    
    public SimPosition2DMason(SimWorldMason world, Model parent, String name) {
        super(world, parent, name);
    }
    
    public void update() {
        // This cast requires the device to have been built with a SimWorld2DMason; any other
        // SimWorldMason makes it throw.
        SimWorld2DMason world2d = (SimWorld2DMason)world;
        // The first call comes from the super constructor, before this class's fields are set.
        if (portrayal == null) portrayal = new AgentPortrayal2D(Color.green, DIAMETER);
        Double2D p = new Double2D(posx(), posy());
        world2d.environment.setObjectLocation(portrayal, p);
    }
    
}
