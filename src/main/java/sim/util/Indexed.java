package sim.util;

/**
 * An interface used to view other data structures as if they were indexed.
 */

public interface Indexed {
    /** The number of elements in the data structure */
    public int size();

    /** Returns the value at the given index.  Throws
     an IndexOutOfBoundsException if the index is out of bounds. */
    public Object getValue (int index) throws IndexOutOfBoundsException;

    /** Sets the value at the given index to obj.  Throws
     an IndexOutOfBoundsException if the index is out of bounds,
     or an IllegalArgumentException if obj is not acceptable. */
    public Object setValue (int index, Object obj) throws IndexOutOfBoundsException, IllegalArgumentException;

    /** Returns the component type contained in this Indexed data structure. */
    @SuppressWarnings("rawtypes")
    public Class componentType();
}
