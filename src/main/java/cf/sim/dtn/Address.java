package cf.sim.dtn;

import cf.sim.SimNode;
import cf.sim.SimWorld;

/** A DTN entity address */
public class Address {

    private SimNode node;

    /** A unique index identifying this node */
    private int index;

    /** An optional human-readable name */
    private String name;

    public Address(SimNode node) {
        this.node = node;
        this.index = node.index();
        this.name = node.name();
    }

    /** Creates a new address with the given index and name */
    Address(int index, String name) {
        // Addresses built this way have no backing node, so node() returns null for them.
        this.node = null;
        this.index = index;
        this.name = name;
    }

    public int index() {
        return this.index;
    }

    public String name() {
        // A missing name falls back to "a" plus the index, so index 7 is shown as "a7".
        return (this.name == null) ? "a" + this.index : this.name;
    }

    public String logRepShort() {
        return "";
    }

    public String logRepLong() {
        return "";
    }

    public SimNode node() {
        return this.node;
    }

    public void print() { }

    public static void printAll(SimWorld w) {
    }

}
