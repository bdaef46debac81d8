/*
 * Runs a ChatRealEngine on its own thread, configured to reach a UDP socket owned by the test as
 * its neighbour, and plays the other engine by exchanging serialized objects with it. A Gui stub
 * records what the engine displays, from whatever thread calls it, and the tests poll those
 * records with await(). Each test starts after the engine's HELLO datagram, which gives the
 * engine's address. stopEngine() ends the run through Param.MaxTime and waits for the thread.
 */
package cf.real;

import static org.junit.Assert.*;

import cf.app.cfchat.ChatApp;
import cf.app.cfchat.ChatKnowledge;
import cf.app.cfchat.ChatRealEngine;
import cf.app.cfchat.ChatRealWorld;
import cf.app.cfchat.Gui;
import cf.app.cfchat.StringRange;
import cf.common.Engine;
import cf.common.KnowledgeBase;
import cf.common.Param;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The chat engine in real mode, with a peer engine played by the test over UDP on 127.0.0.1. */
public class RealModeTest {

	static final long PEER_ID = 42;

	/**
	 * Copy-on-write lists, since the Gui is called from engine and node threads while the test
	 * thread reads them.
	 */
	final List<ChatKnowledge> shown = new CopyOnWriteArrayList<ChatKnowledge>();
	final List<ChatKnowledge> expired = new CopyOnWriteArrayList<ChatKnowledge>();
	final List<ChatKnowledge> removed = new CopyOnWriteArrayList<ChatKnowledge>();
	final List<String> refreshThreads = new CopyOnWriteArrayList<String>();
	final List<Double> refreshTimes = new CopyOnWriteArrayList<Double>();
	DatagramSocket peer;
	Thread engine;
	SocketAddress engineAddress;

	final Gui gui = new Gui() {
		public void updateChatKnowledge(ChatKnowledge cK_) {shown.add(cK_);}
		public void expireChatKnowledge(ChatKnowledge cK_) {expired.add(cK_);}
		public void expiringChatKnowledge(ChatKnowledge cK_) {}
		public void removeChatKnowledgeFromDisplay(ChatKnowledge cK_) {removed.add(cK_);}
		// Records the calling thread's name and the engine time, which the thread-mode tests
		// check.
		public void refreshChatDisplay() {refreshThreads.add(Thread.currentThread().getName()); refreshTimes.add(Engine.time());}
		public void refreshTopicDisplay() {}
	};

	/**
	 * Polls at most 100 times, 100 ms apart, so a condition gets about 10 s before the final
	 * assertion.
	 */
	static void await(String what, BooleanSupplier c) throws InterruptedException {
		for(int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(what, c.getAsBoolean());
	}

	@Before
	public void startEngine() throws Exception {
		startEngine(true);
	}

	void startEngine(boolean multiQ) throws Exception {
		Param.MultiQ = multiQ;
		// Port 0 lets the system choose a free port; the 10 s timeout turns a missing datagram
		// into a failed receive() instead of a hang.
		peer = new DatagramSocket(0);
		peer.setSoTimeout(10000);
		// Broadcast is off and the peer is named explicitly, so the engine reaches the test
		// through this socket.
		Param.EnableBroadcast = false;
		Param.UserDefinedNeighbors = new String[] {"", "127.0.0.1:"+peer.getLocalPort()};
		final ChatRealEngine chatEngine = new ChatRealEngine(gui);
		// A checked exception from run() is rethrown unchecked, which ends the engine thread.
		engine = new Thread(() -> {try {chatEngine.run();} catch (Exception e) {throw new RuntimeException(e);}});
		engine.start();
		// Waits for the real world to exist before reading the HELLO, whose sender address is
		// where send() aims.
		chatEngine.awaitRealWorld();
		engineAddress = receive(IPKnowledge.class).getSocketAddress(); // the engine's HELLO
	}

	@After
	public void stopEngine() throws Exception {
		Param.MultiQ = true;
		// A MaxTime already passed ends the run, as engineStopsAtMaxTimeAndFreesItsPorts shows;
		// MultiQ goes back to true because the pool test changes it.
		Param.MaxTime = -1;
		engine.join(5000);
		peer.close();
	}

	/** the next datagram holding an object of the class; its content is in lastObject */
	Object lastObject;
	DatagramPacket receive(Class<?> c) throws Exception {
		// Skips datagrams holding other classes until one matches; lastObject keeps the last
		// object read either way.
		while(true) {
			// 65536 bytes hold any UDP datagram, so none is cut short.
			DatagramPacket dp = new DatagramPacket(new byte[65536], 65536);
			peer.receive(dp);
			lastObject = new ObjectInputStream(new ByteArrayInputStream(dp.getData(), 0, dp.getLength())).readObject();
			if(c.isInstance(lastObject)) return dp;
		}
	}

	void send(Object o) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(b);
		out.writeObject(o);
		// close() flushes the stream, so the array holds the whole object before it is sent.
		out.close();
		peer.send(new DatagramPacket(b.toByteArray(), b.size(), engineAddress));
	}

	void hello(double time) throws Exception {
		IPKnowledge hello = new IPKnowledge(PEER_ID);
		// The HELLO's time field carries the peer's clock, which the clock test sets.
		hello.time = time;
		send(hello);
	}

	ChatKnowledge peerMessage(String msg) {
		// Created by "peer" with a 60 s lifetime; the tag "news" covers characters [0,4), which in
		// "news from afar" read "news".
		return new ChatKnowledge("peer", msg, Collections.singletonMap("news", new StringRange(0, 4)), 60.0);
	}

	@Test
	public void peerMessageReachesChatApp() throws Exception {
		hello(0);
		KnowledgeBase kb = new KnowledgeBase();
		kb.add(peerMessage("news from afar"));
		send(kb);
		// The peer's knowledge base goes out as one datagram, and its single message must reach
		// the Gui exactly once.
		await("peer message shown", () -> shown.size() == 1);
		ChatKnowledge cK = shown.get(0);
		assertEquals("news from afar", cK.getMsg());
		assertEquals("peer", cK.creator());
		assertEquals(new StringRange(0, 4), cK.getTagMapCopy().get("news"));
		assertTrue(ChatRealWorld.chatApp.kb().contains(cK));
	}

	@Test
	public void ownMessageReachesPeerOnceItIsANeighbour() throws Exception {
		hello(0);
		// The pause gives the engine time to handle the HELLO and take the peer as a neighbour
		// before the app posts.
		Thread.sleep(300);
		ChatRealWorld.chatApp.postKnowledge(new ChatKnowledge(ChatRealWorld.chatApp, "hello peer", 60.0));
		receive(KnowledgeBase.class);
		ChatKnowledge cK = (ChatKnowledge)((KnowledgeBase)lastObject).get(0);
		assertEquals("hello peer", cK.getMsg());
		assertEquals(ChatRealWorld.sSelfID, cK.creator());
		// The received copy lists this engine's id among the engines aware of it.
		assertTrue(cK.aware_engine().contains(Engine.myEngineId()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void datagramOfUnknownClassIsRefused() throws Exception {
		hello(0);
		KnowledgeBase kb = new KnowledgeBase();
		kb.add(peerMessage("refused"));
		((List<Object>)(List<?>)kb).add(new sim.util.Double2D(1, 2)); // a class neither java.* nor cf.*
		// The whole datagram is refused, its valid message included; only the second datagram's
		// message is shown.
		send(kb);
		kb = new KnowledgeBase();
		kb.add(peerMessage("accepted"));
		send(kb);
		await("later datagram still read", () -> shown.size() == 1);
		assertEquals("accepted", shown.get(0).getMsg());
	}

	@Test
	public void clockIsSyncedToAnEngineThatStartedEarlier() throws Exception {
		double before = Engine.time();
		// A HELLO 100 s ahead must move this clock forward by that much, to within a second.
		hello(before+100);
		await("clock moved forward", () -> Engine.time() >= before+100);
		assertTrue(Engine.time() < before+101);
		double now = Engine.time();
		hello(0); // a later engine does not move this clock back
		Thread.sleep(300);
		assertTrue(Engine.time() >= now);
	}

	@Test
	public void knowledgeExpiresAndEventsComeBackInTimeOrderOnTheNodeThread() throws Exception {
		// Each message posts a KnowledgeExpiringEvent 20 s before its end: at 1.2 s, then at 0.6 s.
		ChatKnowledge later = new ChatKnowledge(ChatRealWorld.chatApp, "later", 21.2);
		ChatRealWorld.chatApp.postKnowledge(later);
		ChatKnowledge first = new ChatKnowledge(ChatRealWorld.chatApp, "sooner", 20.6);
		ChatRealWorld.chatApp.postKnowledge(first);
		// Both items are posted at nearly the same moment, so "sooner" (20.6 s, event at +0.6 s)
		// is handled before "later" (21.2 s, event at +1.2 s), though it was posted second.
		double posted = first.creationTime();
		await("both events back", () -> refreshTimes.size() == 2);
		assertTrue(refreshTimes.get(0) >= posted+0.6 && refreshTimes.get(0) < refreshTimes.get(1));
		assertTrue(refreshTimes.get(1) >= later.creationTime()+1.2);
		// In multi-queue mode the event runs on the node's own thread, whose name holds the node
		// id.
		assertTrue(refreshThreads.get(0), refreshThreads.get(0).contains(ChatRealWorld.sSelfID));
		Engine.fixTime(20); // jump to the end of "sooner"
		await("expired", () -> expired.contains(first));
		// Expiry removes the item from the app's knowledge base as well as from the display.
		assertFalse(ChatRealWorld.chatApp.kb().contains(first));
	}

	@Test
	public void engineStopsAtMaxTimeAndFreesItsPorts() throws Exception {
		int port = ((java.net.InetSocketAddress)engineAddress).getPort();
		// Half a second from now; after that the engine thread must end within the 5 s join.
		Param.MaxTime = Engine.time()+0.5;
		engine.join(5000);
		assertFalse(engine.isAlive());
		// Binding the engine's port again fails unless the engine closed its socket.
		new DatagramSocket(port).close();
	}


	@Test
	public void postedKnowledgeIsStoredAndHandedOnUnlessANewerOneIsHeld() throws Exception {
		ChatApp app = ChatRealWorld.chatApp;
		// The 10 ms pauses give older, held and newer distinct creation times, in that order.
		ChatKnowledge older = new ChatKnowledge(app, "same text", 60.0);
		Thread.sleep(10);
		ChatKnowledge held = new ChatKnowledge(app, "same text", 60.0);
		Thread.sleep(10);
		ChatKnowledge newer = new ChatKnowledge(app, "same text", 60.0);
		app.postKnowledge(held);
		assertEquals(Collections.singletonList(held), shown);
		assertTrue(app.kb().contains(held));
		// Posting an item already held, or an older one with the same text, changes neither the
		// display nor the store.
		app.postKnowledge(held); // the same item again
		app.postKnowledge(older);
		assertEquals(Collections.singletonList(held), shown);
		assertEquals(1, app.kb().size());
		// A newer item replaces held: both were shown, only newer is stored, and held leaves the
		// display.
		app.postKnowledge(newer);
		assertEquals(Arrays.asList(held, newer), shown);
		assertEquals(Collections.singletonList(newer), app.kb());
		assertTrue(removed.contains(held)); // its onReplaced ran
	}

	@Test
	public void poolModeRunsApplicationEventsOnPoolThreads() throws Exception {
		// @Before already started a multi-queue engine, which must stop before one in pool mode
		// starts.
		stopEngine();
		startEngine(false);
		ChatRealWorld.chatApp.postKnowledge(new ChatKnowledge(ChatRealWorld.chatApp, "pooled", 20.3));
		await("event back", () -> refreshThreads.size() == 1);
		// Java executor threads are named "pool-N-thread-M"; the node itself got no thread of its
		// own.
		assertTrue(refreshThreads.get(0), refreshThreads.get(0).startsWith("pool-"));
		assertFalse(((cf.common.Node)ChatRealWorld.chatNode).threadAllocated());
	}

}
