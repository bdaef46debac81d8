package cf.sim.dtn;

import cf.api.ApplicationKnowledge;
import cf.api.CyberApplication;
import cf.common.Event;
import cf.common.KnowledgeBase;
import cf.common.KnowledgeManager;
import cf.common.Node;
import cf.common.NodeList;
import cf.common.Param;
import cf.sim.SimEngine;
import cf.sim.SimNode;
import cf.sim.SimWorld;

import java.util.BitSet;
import java.util.ListIterator;

public class SimKnowledgeManager extends KnowledgeManager {

    private int knowledgeItemsTransmitted;
    private int statusDeliveries;
    private int statusTransmissions;

    /** Private list of known destinations */
    private AddressList knownDestinations = new AddressList();


    // Next opportunity for bundle status dissemination
    private double nextBundleStatusDissemination = 0.0;

    // The last time the node status knowledge of this node was updated
    private double lastNodeStatusRefresh = 0.0;
    // The last time the node statistics knowledge of this node was updated
    private double lastNodeStatisticsRefresh = 0.0;
    // The last time the link status knowledge of this node was updated
    private double lastLinkStatusRefresh = 0.0;
    // The last time the link statistics knowledge of this node was updated
    private double lastLinkStatisticsRefresh = 0.0;

    public SimNode node;
    private SimWorld world;

    public SimKnowledgeManager(SimWorld world, SimNode node) {
        super(world, node);
        this.node = node;
        this.world = world;
    }

    @Override
    public SimNode node() {
        // Returns what the stored node's node() returns, not the stored field itself.
        return this.node.node();
    }


/* ---- INITIALIZATION ---------------------- */

    @Override
    public void initialize() {
        // Load own node and link parameters into knowledge base
        if (Param.MaintainNodeKnowledge) {
            // Node parameters are recorded once here; status and statistics are refreshed later by
            // interval.
            this.requestUpdate(new NodeParamKnowledge(this.node(), this.node()));
            this.requestUpdateNode();
        }
	if (Param.MaintainLinkKnowledge) {
            SimLinkList ol = this.node().outgoingLinks();
            for (SimLink l : ol) {
                // Parameters cover outgoing links, while later status and statistics refreshes
                // cover incoming links.
                this.requestUpdate(new LinkParamKnowledge(this.node(), l));
            }
            this.requestUpdateLinks();
	}

        // The first status round starts after a uniform random delay, so nodes do not all start at
        // the same instant. Later rounds are rescheduled by the periodic handler.
        if (Param.UseSimNetwork) this.node.postEvent(new StatusTransmissionEvent(this.dist.sampleUniform(Param.KnowledgeDisseminationIntervalMin, Param.KnowledgeDisseminationIntervalMax)));
    }

    @Override
    public void manageKnowledge(ApplicationKnowledge e) {
        // Knowledge types the manager tracks itself are not passed on; any other type is handed to
        // every application of the node.
        if (e instanceof NodeParamKnowledge) addNodeKnowledge(e);
        else if (e instanceof BundleDeliveredKnowledge) addDeliveredKnowledge(e);
        else if (e instanceof LinkParamKnowledge
            ||  e instanceof NodeStatusKnowledge
            ||  e instanceof NodeStatisticsKnowledge
            ||  e instanceof LinkStatusKnowledge
            ||  e instanceof LinkStatisticsKnowledge
            ||  e instanceof BundleDeliveredKnowledge
            ||  e instanceof BundleReceivedKnowledge
        ) { /* do nothing here */ }
        else                  for (CyberApplication app : this.node().allApplications()) if (app instanceof CyberApplication) e.handle(app);
    }

    // handle incoming knowledge updates
    @Override
    public boolean handleKnowledgeUpdate(Node src, ApplicationKnowledge e) {
        // Returns true only when the item was fresh and stored locally.
        boolean r = false;

        // Expired items are ignored entirely, including their aware sets.
        if (!e.expired()) {
            if (this.fresh(e)) {
                // The stored copy gets this node's aware bit, so nodes it is later sent to know
                // this node already holds it.
                ApplicationKnowledge ec = e.copy();
                if (!ec.aware.get(this.node().index())) ec.aware.set(this.node().index());
                this.update(ec);
                this.indirectUpdates++;
                this.manageKnowledge(ec);
                r = true;
            }
            // knowledge already exists; we care for its aware list
            else {
                // The knowledge base is locked while it is scanned and its items' aware sets are
                // changed.
                synchronized (this.kb()) {
                    for (ApplicationKnowledge k : this.kb()) {
                        if (e.related(k) && (k.replaces(e) || k.subsumes(e))) {
                            k.aware.or(e.aware);
                            k.aware_engine().addAll(e.aware_engine());
                            // Clearing processedfor makes every neighbor be considered again in
                            // the next dissemination round.
                            k.processedfor = new BitSet();
                        }
                    }
                }
            }
        }

        return r;
    }

    public void handleStatusDelivery(SimNode src, KnowledgePayload s) {
        this.statusDeliveries++;

        // process status of incoming bundle
        for (ApplicationKnowledge e : s.knowledge()) {
            this.handleKnowledgeUpdate(src, e);
        }
    }

    // Executes only if the refresh interval has expired
    public void requestUpdateNode() {
        // update information about this node

        // request updates if outdated
        if (Param.MaintainNodeStatusKnowledge && Param.RefreshNodeStatusKnowledge && SimEngine.time() >= this.lastNodeStatusRefresh + Param.NodeStatusRefreshInterval) {
            // The check uses >= against the last refresh, which starts at 0. With an interval of
            // 10, the first refresh happens only at time 10 or later.
            this.lastNodeStatusRefresh = SimEngine.time();
            this.requestUpdate(new NodeStatusKnowledge(this.node(), this.node()));
        }

        // request updates if outdated
        if (Param.MaintainNodeStatisticsKnowledge && Param.RefreshNodeStatisticsKnowledge && SimEngine.time() >= this.lastNodeStatisticsRefresh + Param.NodeStatisticsRefreshInterval) {
            this.lastNodeStatisticsRefresh = SimEngine.time();
            this.requestUpdate(new NodeStatisticsKnowledge(this.node(), this.node()));
        }
    }

    /**
     * Linear scan of the knowledge base; returns the first match, or null if none.
     */
    public BundleReceivedKnowledge bundleReceived(SimNode n, int seq) {
        BundleReceivedKnowledge r = null;

        ListIterator<ApplicationKnowledge> li = this.kb().listIterator();
        while (li.hasNext()) {
            ApplicationKnowledge e = li.next();
            if (e instanceof BundleReceivedKnowledge) {
                BundleReceivedKnowledge k = (BundleReceivedKnowledge)e;
                if (k.bundleReceived(n, seq)) { r = k; break; }
            }
        }

        return r;
    }

    public BundleDeliveredKnowledge bundleDelivered(SimNode n, int seq) {
        BundleDeliveredKnowledge r = null;

        ListIterator<ApplicationKnowledge> li = this.kb().listIterator();
        while (li.hasNext()) {
            ApplicationKnowledge e = li.next();
            if (e instanceof BundleDeliveredKnowledge) {
                BundleDeliveredKnowledge k = (BundleDeliveredKnowledge)e;
                if (k.bundleDelivered(n, seq)) { r = k; break; }
            }
        }

        return r;
    }

    public void requestUpdateLinks() {
        SimLinkList il = this.node().incomingLinks();

        // request updates if outdated
        if (Param.MaintainLinkStatusKnowledge && Param.RefreshLinkStatusKnowledge && SimEngine.time() >= this.lastLinkStatusRefresh + Param.LinkStatusRefreshInterval) {
            for (SimLink l : il) {
                this.requestUpdate(new LinkStatusKnowledge(this.node(), l));
            }
            // The timestamp is set once after all incoming links have been requested.
            this.lastLinkStatusRefresh = SimEngine.time();
        }

        // request updates if outdated
        if (Param.MaintainLinkStatisticsKnowledge && Param.RefreshLinkStatisticsKnowledge && SimEngine.time() >= this.lastLinkStatisticsRefresh + Param.LinkStatisticsRefreshInterval) {
            for (SimLink l : il) {
                this.requestUpdate(new LinkStatisticsKnowledge(this.node(), l));
            }
            this.lastLinkStatisticsRefresh = SimEngine.time();
        }
    }



    /** The address list describes known routing destinations. */
    public AddressList knownDestinations() {
        return knownDestinations;
    }

    /** Adds the given address to the address list if it is not yet contained */
    public void addKnownDestination(Address a) {
        // The contains check keeps the list free of duplicates.
        if (!this.knownDestinations.contains(a)) this.knownDestinations.add(a);
    }

    /** A 'quick' routing function for prototyping */
    public int nextHop(int curnode, int dest) {
        int next = dest;

	if (dest != curnode) {
            next = dest;
	}

        return next;
    }

    public SimNode nextHop(SimNode n, SimNode dest) {
        this.nextHop(n.index(), dest.index());
        return null;
    }

    public SimNode nextHop(SimNode dest) {
        return this.nextHop(this.node(), dest);
    }

    public void addNodeKnowledge(ApplicationKnowledge e) {
        NodeParamKnowledge np = (NodeParamKnowledge)e;
        np.node();
    }

    public void addDeliveredKnowledge(ApplicationKnowledge e) {
        BundleDeliveredKnowledge k = (BundleDeliveredKnowledge)e;
    }

    /** Returns a nodelist with this node's outgoing neighbors */
    public NodeList outgoingNeighbors() {
        // Several links to the same receiver yield one neighbor entry.
        NodeList r = new NodeList();

        SimLinkList ol = this.node().availableLinks();
        for (SimLink l : ol) {
            SimNode receiver = l.receiver();
            if (!r.contains(receiver)) r.add(receiver);
        }

        return r;
    }

    /** Disseminates this node's knowledge (e.g. node/link status) to its outgoing neighbors via status bundles */
    public void transmitStatus() {
        // A one-off round: it does not schedule the next periodic event.
        this.handleStatusTransmissionEvent(false);
    }

    private void handleStatusTransmissionEvent(boolean periodic) {
        this.log(2, "status transmission event");

        // populate knowledge base 'locally' by local scan
        this.requestUpdateNode();
        this.requestUpdateLinks();

        // and now check if it is time to spread bundle status info
        boolean disseminateBundleStatus = false;
        // Bundle status items go out only in rounds where this deadline has passed; all other
        // knowledge is considered in every round.
        if (SimEngine.time() >= this.nextBundleStatusDissemination) {
            this.nextBundleStatusDissemination = SimEngine.time() + this.dist.sampleUniform(Param.BundleStatusDisseminationIntervalMin, Param.BundleStatusDisseminationIntervalMax);
            disseminateBundleStatus = true;
        }

        this.log(2, "preparing status bundle");

        // assemble outgoing status bundles, send to all outgoing neighbors
        NodeList outgoingNeighbors = this.outgoingNeighbors();
        int outgoingNeighborsSize = outgoingNeighbors.size();
        for (Node n : outgoingNeighbors) {          // n is a neighbor

            // A fresh batch for each neighbor, so one status bundle never mixes destinations.
            KnowledgeBase totransmit = new KnowledgeBase();

            // Create list of knowledge items to transmit to n
            ListIterator<ApplicationKnowledge> li = this.kb().listIterator();
            while (li.hasNext()) {

                ApplicationKnowledge k = li.next();

                boolean disseminate = false;
                if (k instanceof BundleDeliveredKnowledge || k instanceof BundleReceivedKnowledge) {
                    if (disseminateBundleStatus) disseminate = true;
                }
                else disseminate = true;

                if (disseminate) {
                boolean aware = k.aware.get(n.index());
                boolean sent = k.sentto.get(n.index());
                boolean processed = k.processedfor.get(n.index());

                // First send to a neighbor that neither got the item nor is known to hold it.
                if (!sent && !aware) {
                    if (!totransmit.contains(k))  totransmit.add(k);
                    if (!k.sentto.get(n.index())) k.sentto.set(n.index());
                }
                else if (Param.DisseminationPolicy == Param.DisseminationPolicyEnum.PROB_REF || Param.DisseminationPolicy == Param.DisseminationPolicyEnum.PROB_REF_FINE) {
                    if (!aware) {
                        // already sent, but the neighbor is not known to be aware: send again
                        k.sentto.set(n.index());
                        totransmit.add(k);
                    }
                    else if (!sent && aware) {
                        // decide probabilistically if the knowledge should be transmitted again:
                        // PROB_REF uses the global reflection parameter, PROB_REF_FINE the per-knowledge probability
                        double r = Param.ReflectionParameter;

                        if (Param.DisseminationPolicyEnum.PROB_REF_FINE == Param.DisseminationPolicy) r = k.transmissionProbability;

                        double neighborCount = outgoingNeighborsSize;

                        // default behaviour: random broadcast
                        if (this.dist.sampleUniform(0.0, neighborCount) < r) {
                            if (!totransmit.contains(k)) totransmit.add(k);
                            if (!k.sentto.get(n.index())) k.sentto.set(n.index());
                        }
                    }
                }

                    // Records that this neighbor has been considered for the item.
                    if (!processed) k.processedfor.set(n.index());
                }

                // finally, (a) if there's anything to transmit at the end, or (b) if the transmission threshold is reached, send it, then refill the knowledge bundle.
                if ((!li.hasNext() && totransmit.size() > 0) || totransmit.size() >= Param.MaxKnowledgeItemsPerBundle) {
                    // The cast holds because outgoingNeighbors() adds only link receivers, which
                    // are SimNodes.
                    this.node().requestStatusTransmission(((SimNode)n).addr(), new KnowledgePayload(totransmit), Param.StatusBundleExpiration);
                    this.statusTransmissions++;
                    this.knowledgeItemsTransmitted += totransmit.size();
                    totransmit = new KnowledgeBase(); // reset
                }
            }
          }

        // Only the periodic path reschedules itself, so transmitStatus() calls never start extra
        // event chains.
        if (periodic) this.node().postEvent(new StatusTransmissionEvent(this.dist.sampleUniform(Param.KnowledgeDisseminationIntervalMin, Param.KnowledgeDisseminationIntervalMax)));
    }

    private class StatusTransmissionEvent extends Event {
        int seq;

        /** Schedules this event after the given delay */
        StatusTransmissionEvent(double delay) {
            super(delay);
        }

        @Override
        public void handle() {
            SimKnowledgeManager.this.handleStatusTransmissionEvent(true);
        }
    }

    @Override
    public void print() { }


    public static int totStatusTransmissions(SimWorld w) {
        int r = 0;
        ListIterator<KnowledgeManager> li = w.allKM().listIterator();
        while (li.hasNext()) {
            // Every knowledge manager in the world must be a SimKnowledgeManager; any other type
            // makes the cast throw ClassCastException.
            SimKnowledgeManager km = (SimKnowledgeManager)li.next();
            r += km.statusTransmissions;
        }
        return r;
    }

    public static int totStatusDeliveries(SimWorld w) {
        int r = 0;
        ListIterator<KnowledgeManager> li = w.allKM().listIterator();
        while (li.hasNext()) {
            SimKnowledgeManager km = (SimKnowledgeManager)li.next();
            r += km.statusDeliveries;
        }
        return r;
    }

}
