package cf.sim.dtn;

/** The content of a bundle */
public abstract class Payload {

    /** The size of the content */
    public abstract double realSize();

}
