/*
 * Serializable HELLO payload; RealWorld fills one for this engine with the port numbers of its
 * sockets.
 */
package cf.real;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;

/** The HELLO payload: the sending engine, its clock and its ports. */
public class IPKnowledge implements Serializable {

	private static final long serialVersionUID = 1L;

	public long engineId;
	/** the sender's engine time when sent */
	public double time;
	public ArrayList<Integer> ports = new ArrayList<Integer>();

	public IPKnowledge(long engineId) {this.engineId = engineId;}

	/** true for one of this engine's own sockets: one of its ports on an address of this machine */
	public boolean contains(InetAddress address, int port) {
		// The port check comes first because it needs no interface lookup.
		if(!ports.contains(port)) return false;
		try {
			// A loopback address, a wildcard address or an address bound to one of this machine's
			// interfaces counts as local; a failed lookup counts as not local.
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (SocketException e) {return false;}
	}

}
