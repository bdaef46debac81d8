/*
 * Background thread that blocks on a UDP socket and turns each datagram into one deserialized
 * object. It skips packets from this node's own address and port, and only resolves classes under
 * `java.` or `cf.`. A `KnowledgeBase` or an `IPKnowledge` becomes an event on `RealEngine`'s
 * queue; any other object is dropped. `halt()` only takes effect between receives, so closing the
 * socket is what ends a thread blocked in `receive`.
 */
package cf.real;

import cf.common.KnowledgeBase;
import cf.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/** The receiver thread used to receive knowledge datagram packet. */
public class KnowledgeReceiver extends Thread {
	/**
	 * Volatile so that a `halt()` from another thread is seen by the `run` loop.
	 */
	private volatile boolean stopped = false;
	RealWorld world;
	DatagramSocket socket;
	
	public KnowledgeReceiver(DatagramSocket socket, RealWorld world) {
		this.world = world;
		this.socket = socket;
	}
	String logRepShort() { return Log.getClassName(this)+"(" +socket.getLocalPort() + ")"; }
	public void log(int level, String m) { }
	public void halt() { stopped = true; }

	/**
	 * Strips array markers before checking the prefix. For example, `"[[Ljava.lang.String;"` gives
	 * `i=2`, then `"Ljava.lang.String;"`, then `"java.lang.String"`, which is accepted. `"[I"`
	 * leaves the one-letter primitive code `"I"`, which is accepted directly.
	 */
	private static boolean isKnownClass(String name) {
		String n = name;
		int i = 0;
		while (i < n.length() && n.charAt(i) == '[') i++;
		if (i > 0) {
			n = n.substring(i);
			if (n.length() == 1) return true;
			if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.") || n.startsWith("cf.");
	}

	@Override
	public void run() {
		byte[] buffer = new byte[66536];
		while (!stopped) {			
			DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
			try {
				try {
					socket.receive(dp); // This call is BLOCKING
				} catch (Exception e) {
					// A closed socket ends the thread; any other receive failure just waits for
					// the next datagram.
					if (socket.isClosed()) break; // no datagram can come any more
					continue;
				}

				// ignore packets sent by yourself
				if (world.myIP().contains(dp.getAddress(), dp.getPort()))
					continue;
				
				ByteArrayInputStream b_in = new ByteArrayInputStream(dp.getData());
				ObjectInputStream o_in = new ObjectInputStream(b_in) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isKnownClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "unexpected class in knowledge datagram");
						return super.resolveClass(desc);
					}
					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						for (String i : interfaces)
							if (!isKnownClass(i))
								throw new InvalidClassException(i, "unexpected class in knowledge datagram");
						return super.resolveProxyClass(interfaces);
					}
				};
				// A class rejected by the filter throws `InvalidClassException`, an `IOException`,
				// so it lands in the generic catch rather than the `ClassNotFoundException` one.
				Object o = o_in.readObject();
				o_in.close();
				if (o instanceof KnowledgeBase) {
					KnowledgeBase kb = (KnowledgeBase)o;
					// Time `0.0` makes the event due on the engine's next drain, since `time()` is
					// already at least that.
					RealEngine.add(new CheckIncomingKnowledgeEvent(0.0, world, kb));
				}
				else if (o instanceof IPKnowledge){
					IPKnowledge ip_k = (IPKnowledge)o;					
					// The datagram is passed along, so the handler can see the sender's address
					// and port.
					RealEngine.add(new CheckIncomingIPKnowledgeEvent(0.0, world, ip_k, dp));
				}

			} catch (ClassNotFoundException e) { Log.stderr.println("received knowledge of unknown class - "+e);
			} catch (Exception e) { Log.stderr.println(logRepShort()+"KnowledgeReceiver - "+e); e.printStackTrace(); }
		}
	}
}
