/*
 * Abstract contract for what a link transmission carries: its size on the link, whether it was
 * lost, handlers for a cut-off (given the data volume left) and for corruption, kind tests, and
 * short and long log forms.
 */
package cf.sim.dtn;

/** What a link carries in a transmission */
public abstract class TransmissionPayload {

    /** The size sent over the link */
    public abstract double realSize();

    /** A flag indicating if the payload was lost on its way */
    public abstract boolean lost();

    /** After a link cutoff, handles the remaining data volume */
    public abstract void handleCutOff(double remainingDataVolume);

    /** Handles the corruption of the payload */
    public abstract void handleError();

    public abstract boolean isKnowledge();
    public abstract boolean isData();
    public abstract boolean isBackground();
    public abstract boolean isApp();

    public abstract String logRepShort();
    public abstract String logRepLong();

    public abstract void print();

}
