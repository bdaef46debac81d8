/*
 * Adds a public MASON Continuous3D field, discretization 10, spanning 500 units on each axis.
 */
package cf.sim.mason;

import sim.field.continuous.Continuous3D;

/** A MASON world with a 500x500x500 space where the positions are shown */
public class SimWorld3DMason extends SimWorldMason {

    public Continuous3D environment = new Continuous3D(10, 500, 500, 500);

}
