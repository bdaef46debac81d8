package cf.sim.dtn;

import cf.common.Param;
import cf.sim.SimEngine;
import cf.sim.SimNode;
import cf.sim.SimWorld;

/** A simulated DTN bundle, which should be representative enough of an actual bundle for simulation purposes. */
public class Bundle extends TransmissionPayload {

    /** Keeps track of the next bundle ID 'available' for a newly created bundle */
    private static int freshSeq = 0;


    /** The simulation world to which this bundle belongs */
    private SimWorld world;

    /** The unique bundle sequence number */
    private int seq;

    /** The destination address */
    private Address dest;


    /** The source node that created this bundle */
    private SimNode src;

    /** The time when this bundle was created */
    private double timeCreated;

    /** The time after which this bundle expires */
    private double timeToExpire;

    /** The time delivered, if available; otherwise defaults to 0. */
    public double timeDelivered;

    /** The number of times this bundle has been transmitted */
    private int transmissions;
    private double lastTimeTransmitted;

    /** The time at which this bundle may be transmitted (for transmission delays) */
    public double earliestTransmissionTime = 0;

    /** The payload content of this bundle */
    private Payload payload;

    /** The number of hops for this bundle. */
    private int hops;

    /** The current bundle status */
    public BundleState status;

    /** The remaining resources associated with this bundle */
    public double resources;


    /** Returns a flag indicating if the payload contains knowledge */
    @Override
    public boolean isKnowledge() {
        return this.payload instanceof KnowledgePayload;
    }

    /** Returns a flag indicating if the payload contains DATA mesages */
    @Override
    public boolean isData() {
        return this.payload instanceof DataPayload;
    }

    /** Returns a flag indicating if the payload contains background traffic */
    @Override
    public boolean isBackground() {
        // A data payload is either background or app traffic, never both; knowledge payloads are
        // neither.
        return (this.payload instanceof DataPayload)? ((DataPayload)this.payload).background() : false;
    }

    /** Returns a flag indicating if the payload contains application-specific traffic / messages */
    @Override
    public boolean isApp() {
        return (this.payload instanceof DataPayload)? !((DataPayload)this.payload).background() : false;
    }

    private Bundle() {
    }

    /** Creates a new bundle that expires after the given duration */
    public Bundle(SimWorld world, Address dest, SimNode src, Payload payload, double expiration) {
        this.world = world;
        // The counter is static and shared by every world; post-increment gives the first bundle
        // seq 0. Copies reuse the seq, so seq identifies the bundle, not one object.
        this.seq = freshSeq++;
        this.dest = dest;
        this.src = src;
        this.timeCreated = SimEngine.time();
        // Expiration is relative to creation: a bundle created at 100 with expiration 50 expires
        // at 150, and expired() is true from 150 on.
        this.timeToExpire = this.timeCreated + expiration;
        this.payload = payload;
        this.status = BundleState.Created;
        this.resources = Param.BundleResources;

        // A bundle is recorded only if KeepBundles is set; with KeepDataBundlesOnly also set, only
        // data bundles are recorded.
        if (Param.KeepBundles && (!Param.KeepDataBundlesOnly || this.isData())) world.allBundles().add(this);
    }

    public double timeCreated() {
        return this.timeCreated;
    }

    public double timeDelivered() {
        return timeDelivered;
    }

    /**
      * The unique bundle sequence number */
    public int seq() {
        return this.seq;
    }

    /**
      * The source node that created this bundle */
    public SimNode src() {
        return this.src;
    }

    /**
      * The destination address */
    public Address dest() {
        return this.dest;
    }

    /**
      * The payload content of this bundle */
    public Payload payload() {
        return this.payload;
    }

    /**
      * The actual size of this bundle's payload.
      */
    @Override
    public double realSize() {
        return this.payload.realSize();
    }

    /**
      * A flag indicating if the bundle has never been transmitted */
    public boolean created() {
        return this.status == BundleState.Created;
    }

    public boolean received() {
        return this.status == BundleState.Received;
    }

    /** A flag indicating if the bundle has been discarded */
    public boolean discarded() {
        // A lost bundle also counts as discarded.
        return (this.status == BundleState.Discarded) || (this.status == BundleState.Lost);
    }

    /** The time after which this bundle expires */
    public double timeToExpire() {
        return timeToExpire;
    }

    /** A flag indicating if the bundle is past its expiration time */
    public boolean expired() {
        return SimEngine.time() >= this.timeToExpire;
    }

    /** The number of hops for this bundle */
    public int hops() {
        return this.hops;
    }

    /** The number of times this bundle has been transmitted */
    public int transmissions() {
        return this.transmissions;
    }

    public double lastTimeTransmitted() {
        // Only meaningful after at least one newTransmission(); before that the field still holds
        // its default.
        assert this.transmissions > 0;
        return this.lastTimeTransmitted;
    }

    /** Returns a copy of this bundle with the same sequence number, destination and payload (copied by reference). */
    public Bundle copy() {
        // The private constructor skips seq assignment and registration, so both are done below.
        // Transmission count, last transmission time, delivery time and earliest transmission time
        // start at their defaults in the copy.
        Bundle b = new Bundle();

        b.world = this.world;
        b.seq = this.seq;
        b.src = this.src;
        b.dest = this.dest;
        b.hops = this.hops;
        b.resources = this.resources;
        b.timeCreated = this.timeCreated;
        b.timeToExpire = this.timeToExpire;
        b.payload = this.payload;
        b.status = this.status; // this needs to be reset before this bundle is sent and if it is meant to be a transmission from scratch

        // Each copy is registered separately, so the recorded bundles can hold several entries
        // with the same seq.
        if (Param.KeepBundles && (!Param.KeepDataBundlesOnly || b.isData())) world.allBundles().add(b);

        return b;
    }

    @Override
    public String logRepShort() {
        return "";
    }

    @Override
    public String logRepLong() {
        return "";
    }

    /** Handles the deletion of this bundle */
    public void handleDiscard() {
        // Only bundles held at a node (Created or Received) are discarded; in-transit copies end
        // through handleLoss() instead.
        assert this.status == BundleState.Created || this.status == BundleState.Received;
        this.status = BundleState.Discarded;
    }

    /** Handles the loss of this bundle */
    public void handleLoss() {
        assert this.status == BundleState.InTransit;
        this.status = BundleState.Lost;
    }

    @Override
    public boolean lost() {
        return (this.status == BundleState.Lost);
    }

    /** After a link cutoff, handles the remaining data volume */
    @Override
    public void handleCutOff(double remainingDataVolume) {
        if (remainingDataVolume < Param.BundleHeaderSize) this.handleLoss();
        else this.handleLoss();
    }

    /** Handles the corruption of this bundle */
    @Override
    public void handleError() {
        this.handleLoss();
    }

    /** Records a transmission and returns the in-transit copy of this bundle */
    public Bundle newTransmission() {
        // The counters stay on the original held at the sender. The returned copy is the one that
        // travels, and it starts with zero transmissions.
        this.transmissions++;
        this.lastTimeTransmitted = SimEngine.time();
        Bundle b = this.copy();
        b.status = BundleState.InTransit;

        return b;
    }

    /** Bundle is correctly received. */
    public void handleReception(SimLink l) {
        // Called on the in-transit copy. Each successful hop adds one hop and uses one unit of
        // resources, so with BundleResources 5 the bundle has 4 left after its first hop.
        assert this.status == BundleState.InTransit;
        this.status = BundleState.Received;
        this.hops++;

        // handle resources
        this.resources--;
    }

    @Override
    public void print() { }

    public static void printAll(SimWorld w) {
    }

}
