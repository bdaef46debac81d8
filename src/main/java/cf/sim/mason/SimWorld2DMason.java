/*
 * Adds a public MASON Continuous2D field, discretization 10, over a 500 by 500 area.
 */
package cf.sim.mason;

import sim.field.continuous.Continuous2D;

/** A MASON world with a 500x500 plane where the positions are shown */
public class SimWorld2DMason extends SimWorldMason {

    public Continuous2D environment = new Continuous2D(10, 500, 500);

}
