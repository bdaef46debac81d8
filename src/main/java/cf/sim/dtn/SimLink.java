/*
 * Models a one-way link as a FIFO queue of bundles with at most one transmission on the wire.
 * send() queues a bundle and, if the link is idle, sendNext() starts it and posts a
 * SendingEndEvent on the sender. That event frees the link, posts a ReceptionEvent unless the
 * payload was corrupted, and starts the next bundle. down() cancels the pending end, cuts off the
 * current transmission and loses everything queued.
 */
package cf.sim.dtn;

import cf.common.Event;
import cf.sim.SimNode;

import java.util.LinkedList;

/**
 * A one-way link from a sender node to a receiver node. It sends one bundle at a time: the bundle
 * takes realSize()/bandwidth() seconds to send, then latency() seconds more to arrive.
 */
public class SimLink {

    private SimNode sender;
    private SimNode receiver;
    private LinkType type;
    private double cost;
    private double latency;
    private double bandwidth;
    private double errorRate;
    /**
     * A new link starts up; initLinkState() and down() are the only writers of this flag.
     */
    private boolean up = true;

    /** The transmission being sent, if any, and its end */
    private Transmission sending;
    /**
     * Kept so that down() can cancel the pending end of sending; sending is null whenever the link
     * is idle, which is what send() tests.
     */
    private SendingEndEvent sendingEnd;

    /** Bundles waiting for the link to be free */
    private LinkedList<Bundle> waiting = new LinkedList<Bundle>();

    /** Creates a link that is up, registered as outgoing link of the sender and incoming link of the receiver */
    public SimLink(SimNode sender, SimNode receiver, LinkType type, double cost, double latency, double bandwidth, double errorRate) {
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.cost = cost;
        this.latency = latency;
        this.bandwidth = bandwidth;
        this.errorRate = errorRate;
        // Registration happens in the constructor, so the link is listed on both nodes as soon as
        // it exists; nothing in this class removes it.
        sender.outgoingLinks().add(this);
        receiver.incomingLinks().add(this);
    }

    public SimNode sender() {
        return this.sender;
    }

    public SimNode receiver() {
        return this.receiver;
    }

    public LinkType type() {
        return this.type;
    }

    public double cost() {
        return this.cost;
    }

    /** Seconds from the end of sending to the reception */
    public double latency() {
        return this.latency;
    }

    /** Size units sent per second */
    public double bandwidth() {
        return this.bandwidth;
    }

    /** The probability that one unit of size is corrupted */
    public double errorRate() {
        return this.errorRate;
    }

    /** Sets the state of the link (true = up) */
    public void initLinkState(boolean up) {
        this.up = up;
    }

    public boolean up() {
        return this.up;
    }

    /**
     * Takes the link down: the bundle being sent is cut off and lost, and so are the bundles
     * waiting. A bundle already sent still arrives.
     */
    public void down() {
        this.up = false;
        if (this.sending != null) {
            Transmission t = this.sending;
            this.sending = null;
            // Cancelling keeps the end event from running, so it neither posts a reception nor
            // starts the next waiting bundle.
            this.sendingEnd.cancel();
            t.prepareReception(); // sending ends now
            // handleCutOff() cuts nothing if the receiver had not started receiving: the whole payload is left
            if (!t.handleCutOff()) t.payload().handleCutOff(t.realSize());
        }
        // down() never calls sendNext(), so the link stays idle; each waiting bundle is reported
        // lost and the queue is emptied.
        for (Bundle b : this.waiting) b.handleLoss();
        this.waiting.clear();
    }

    /** Sends an in-transit bundle, after the bundles already waiting */
    public void send(Bundle b) {
        this.waiting.add(b);
        // Only an idle link starts at once; on a busy link the bundle is picked up later by
        // SendingEndEvent.handle() through sendNext().
        if (this.sending == null) this.sendNext();
    }

    private void sendNext() {
        // On an empty queue poll() gives null and the link simply stays idle with sending null.
        Bundle b = this.waiting.poll();
        if (b == null) return;
        this.sending = new Transmission(this, b);
        this.sending.handleInitiation();
        // Posted on the sender's queue with delay realSize()/bandwidth(): a bundle of size 200 on
        // bandwidth 100 ends sending 2 s later.
        this.sendingEnd = new SendingEndEvent(this.sending);
        this.sender.postEvent(this.sendingEnd);
    }

    /** The end of sending: a corrupted payload is lost, any other arrives after the latency */
    private class SendingEndEvent extends Event {
        Transmission t;

        SendingEndEvent(Transmission t) {
            super(t.realSize() / bandwidth);
            this.t = t;
        }

        @Override
        public void handle() {
            // Cleared first, so the link reads idle while the reception is scheduled; sendNext()
            // sets it again if a bundle is waiting.
            sending = null;
            t.prepareReception();
            // The reception also goes on the sender's queue, latency() seconds on: with latency 2,
            // a bundle that ends sending at 2 s arrives at 4 s. Nothing keeps a handle on it, so
            // down() cannot stop it.
            if (!t.handleError()) sender.postEvent(new ReceptionEvent(t));
            sendNext();
        }
    }

    /** The reception: the bundle is handed to the receiver node */
    private class ReceptionEvent extends Event {
        Transmission t;

        ReceptionEvent(Transmission t) {
            super(latency);
            this.t = t;
        }

        @Override
        public void handle() {
            t.handleReception();
            // Transmissions in this class are only built by sendNext() from Bundles taken off the
            // queue, which keeps this cast valid.
            Bundle b = (Bundle)t.payload();
            b.handleReception(SimLink.this);
            receiver.handleBundleReception(b);
        }
    }

}
