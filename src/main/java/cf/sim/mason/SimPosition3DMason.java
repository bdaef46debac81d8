/*
 * Shows a 3D position device in the MASON display: each update puts a green sphere portrayal at
 * the device's current coordinates in the world's 3D environment, creating the portrayal the first
 * time it is needed.
 */
package cf.sim.mason;

import cf.api.devices.Position3D;
import cf.common.Model;
import cf.sim.mason.devices.SimPosition3D;

import java.awt.Color;

import sim.util.Double3D;

public class SimPosition3DMason extends SimPosition3D implements Position3D {
    
    public static final float DIAMETER = 10;
    
    AgentPortrayal3D portrayal;
    
    public SimPosition3DMason(SimWorldMason world) {
        super(world);
    }
    
    public SimPosition3DMason(SimWorldMason world, Model parent) {
        super(world, parent);
    }
    
    public SimPosition3DMason(SimWorldMason world, Model parent, String name) {
        super(world, parent, name);
    }
    
    public void update() {
        // This cast requires the device to have been built with a SimWorld3DMason; any other
        // SimWorldMason makes it throw.
        SimWorld3DMason world3d = (SimWorld3DMason)world;
        // The first call comes from the super constructor, before this class's fields are set.
        if (portrayal == null) portrayal = new AgentPortrayal3D(Color.green, DIAMETER);
        Double3D p = new Double3D(posx(), posy(), posz());
        world3d.environment.setObjectLocation(portrayal, p);
    }
    
}
