/*
 * Builds, for each world, an anonymous MASON SimState seeded from Param.SimulationSeed. Its
 * start() first resets the schedule through super.start() and only then calls the world's
 * initialize().
 */
package cf.sim.mason;

import cf.common.Engine;
import cf.common.Param;
import cf.sim.SimWorld;

import sim.engine.SimState;

/**
 * A simulated world run by MASON: its events go on the schedule of its SimState, which is
 * Engine.simworld's. Starting the SimState (the engine, or MASON's console) initializes the world.
 */
public class SimWorldMason extends SimWorld {

    public SimState simstate;

    public SimWorldMason() {
        this.simstate = new SimState(Param.SimulationSeed) {
            private static final long serialVersionUID = 1L;

            /** the reset schedule is empty: the world posts its first events again */
            @Override
            public void start() {
                super.start();
                SimWorldMason.this.initialize();
            }
        };
        // Registered globally as soon as it is built, so Engine.simworld names the last world
        // constructed.
        Engine.simworld = this;
    }

}
