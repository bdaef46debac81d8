/*
 * Payload of a data bundle whose size is given directly rather than computed, flagged as
 * background traffic or an application's message.
 */
package cf.sim.dtn;

/** Data messages: background traffic or an application's */
public class DataPayload extends Payload {

    private double size;
    private boolean background;

    public DataPayload(double size, boolean background) {
        this.size = size;
        this.background = background;
    }

    /** True for background traffic, false for application messages */
    public boolean background() {
        return this.background;
    }

    @Override
    public double realSize() {
        return this.size;
    }

}
