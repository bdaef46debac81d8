/*
 * Connects this engine to other engines over UDP. initialize opens a shared port that every engine
 * on the machine binds, plus the first free port in a range; it starts a receiver thread on each,
 * initializes the nodes and schedules the recurring HELLO. HELLOs go out from the local socket to
 * the broadcast address and to the configured neighbours, and senders that are heard are kept in
 * neighbors until they fall silent. Knowledge from the network node is serialized and sent from
 * the same socket to each neighbour not yet known to hold it; neighbors is always accessed under
 * its own lock.
 */
package cf.real;

import cf.api.ApplicationKnowledge;
import cf.common.Event;
import cf.common.KnowledgeBase;
import cf.common.Node;
import cf.common.Param;
import cf.common.World;
import cf.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The world of real mode: its sockets, the neighbour engines found by HELLO datagrams, and the
 * knowledge sent to them.
 */
public class RealWorld extends World {

	private RealNode networkNode;
	private List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
	private List<KnowledgeReceiver> receivers = new ArrayList<KnowledgeReceiver>();
	/** the local socket, from which this engine sends */
	private DatagramSocket socket;
	private IPKnowledge myIP;
	/** neighbour engine id -> its address and the wall-clock time (ms) it was last heard */
	private Map<Long, Neighbor> neighbors = new HashMap<Long, Neighbor>();

	private static class Neighbor {
		InetSocketAddress address;
		long lastHeardMs;
	}

	public void setNetworkNode(RealNode n) {networkNode = n;}

	public RealNode networkNode() {return networkNode;}

	/** this engine's own ports */
	public IPKnowledge myIP() {return myIP;}

	/** opens the shared port and the first free local port, starts their receivers and the HELLOs */
	@Override
	public void initialize() {
		myIP = new IPKnowledge(myEngineId());
		try {
			// Created unbound so that address reuse can be set before binding; setting it after
			// binding has no effect.
			DatagramSocket shared = new DatagramSocket(null);
			shared.setReuseAddress(true); // every engine of the machine listens on the shared port
			shared.bind(new InetSocketAddress(Param.SharedPort));
			sockets.add(shared);
		} catch (SocketException e) {Log.stderr.println("shared port "+Param.SharedPort+" not opened - "+e);}
		// Tries each port from the minimum upward and stops at the first one that opens; for
		// example, with 4000 and 4001 taken, a range starting at 4000 gives 4002.
		for(int port = Param.LocalPortMin; socket == null && port <= Param.LocalPortMax; port++) {
			try {socket = new DatagramSocket(port); socket.setBroadcast(true); sockets.add(socket);}
			catch (SocketException e) {socket = null;}
		}
		if(socket == null) Log.stderr.println("no free local port in "+Param.LocalPortMin+".."+Param.LocalPortMax);
		// Both sockets listen; ports lists their numbers in the order opened, the shared port
		// first when it opened.
		for(DatagramSocket s : sockets) {
			myIP.ports.add(s.getLocalPort());
			KnowledgeReceiver r = new KnowledgeReceiver(s, this);
			r.setDaemon(true);
			receivers.add(r);
			r.start();
		}
		// Nodes and managers are initialized after the sockets and receivers are up, and then the
		// first HELLO is queued with no delay.
		super.initialize();
		RealEngine.add(new HelloEvent(0));
	}

	/** stops the receivers and the nodes, and frees the ports */
	public void close() {
		for(KnowledgeReceiver r : receivers) r.halt();
		for(DatagramSocket s : sockets) s.close();
		for(Node n : allNodes()) n.halt();
	}

	/** sends a HELLO to the broadcast address and to the user-defined neighbours, drops silent neighbours, and comes again */
	private class HelloEvent extends Event {
		HelloEvent(double delay) {super(delay);}
		public void handle() {
			// When the socket is closed or was never opened, the HELLO returns without
			// rescheduling, which ends the cycle.
			if(socket == null || socket.isClosed()) return;
			IPKnowledge hello = new IPKnowledge(myEngineId());
			// Shares the port list with myIP rather than copying it.
			hello.ports = myIP.ports;
			// The sender's clock lets each receiver pull its own clock forward to match.
			hello.time = RealEngine.time();
			if(Param.EnableBroadcast) send(hello, new InetSocketAddress("255.255.255.255", Param.SharedPort));
			for(String n : Param.UserDefinedNeighbors) {
				if(n.isEmpty()) continue;
				// Each entry has the form host:port and is split at the last colon; for example,
				// "host:4000" gives host "host" and port 4000.
				int colon = n.lastIndexOf(':');
				send(hello, new InetSocketAddress(n.substring(0, colon), Integer.parseInt(n.substring(colon+1))));
			}
			synchronized(neighbors) {
				// Drops neighbours not heard from for more than Param.NeighborExpirationTime
				// seconds, compared in wall-clock ms; for example, a value of 30 means 30000 ms.
				neighbors.values().removeIf(nb -> System.currentTimeMillis()-nb.lastHeardMs > 1000L*Param.NeighborExpirationTime);
			}
			// Each HELLO schedules the next one Param.HelloBroadcastDelay later.
			RealEngine.add(new HelloEvent(Param.HelloBroadcastDelay));
		}
	}

	/** records the engine that sent a HELLO from that address */
	void addNeighbor(long engineId, InetAddress address, int port) {
		Neighbor nb = new Neighbor();
		nb.address = new InetSocketAddress(address, port);
		// Uses wall-clock time rather than engine time, because the engine clock can jump when it
		// is synchronised.
		nb.lastHeardMs = System.currentTimeMillis();
		synchronized(neighbors) {
			// Only a new engine id is logged; for a known id the address and time are just
			// refreshed.
			if(!neighbors.containsKey(engineId)) Log.stdout.println("neighbor engine "+engineId+" at "+nb.address);
			neighbors.put(engineId, nb);
		}
	}

	/** sends the item, in a knowledge base, to each neighbour engine not known to hold it */
	void sendKnowledge(ApplicationKnowledge k) {
		// The item is wrapped in a KnowledgeBase, the type that CheckIncomingKnowledgeEvent
		// processes.
		KnowledgeBase kb = new KnowledgeBase();
		kb.add(k);
		synchronized(neighbors) {
			// aware_engine is only read here, not updated, so each call sends again to every
			// neighbour not in it.
			for(Map.Entry<Long, Neighbor> e : neighbors.entrySet())
				if(!k.aware_engine().contains(e.getKey())) send(kb, e.getValue().address);
		}
	}

	/** a failed send is reported, not fatal */
	private void send(Object o, InetSocketAddress to) {
		// Without a local socket nothing is sent, whether HELLO or knowledge.
		if(socket == null) return;
		try {
			ByteArrayOutputStream b_out = new ByteArrayOutputStream();
			ObjectOutputStream o_out = new ObjectOutputStream(b_out);
			// The whole object is serialized into a single datagram, so its size is bounded by
			// what one UDP datagram can carry.
			o_out.writeObject(o);
			o_out.close();
			byte[] data = b_out.toByteArray();
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {Log.stderr.println("sending to "+to+" failed - "+e);}
	}

}
