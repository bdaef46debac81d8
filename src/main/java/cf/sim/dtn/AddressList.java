/*
 * Typed list of addresses, with no behaviour of its own.
 */
package cf.sim.dtn;

import java.util.ArrayList;

/** A list of addresses */
public class AddressList extends ArrayList<Address> {

    private static final long serialVersionUID = 1L;

}
