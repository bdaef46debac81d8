package cf.sim.stage;

import java.util.PriorityQueue;

/**
 * Stand-in for the interface of the Stage robot simulator, a host program that is not rebuilt
 * here. It keeps Stage's clock (in microseconds) and its queue of callbacks, and its loop fires
 * the due callbacks in time order while it advances the clock.
 */
public class SimulationInterface {

	/** what Stage calls back when a callback is due */
	public interface Callback {
		public void call();
	}

	private static class Pending implements Comparable<Pending> {
		static long freshSeq = 0;
		double time; long seq = freshSeq++; Callback callback;
		public int compareTo(Pending p) {return time != p.time ? Double.compare(time, p.time) : Long.compare(seq, p.seq);}
	}

	private static double now = 0;
	private static final PriorityQueue<Pending> pending = new PriorityQueue<Pending>();

	/** calls the callback after the given delay in microseconds */
	public static synchronized void add_ap_callback(double delay_us, Callback callback) {
		Pending p = new Pending();
		p.time = now + delay_us;
		p.callback = callback;
		pending.add(p);
	}

	/** Stage's clock, in microseconds */
	public static synchronized double TimeNow() {return now;}

	/** Stage's loop: fires the callbacks due up to the given time in time order, then sets the clock to it */
	public static void run(double until_us) {
		while (true) {
			Pending p;
			synchronized (SimulationInterface.class) {
				p = pending.peek();
				if (p == null || p.time > until_us) break;
				pending.poll();
				now = p.time;
			}
			p.callback.call();
		}
		synchronized (SimulationInterface.class) {now = Math.max(now, until_us);}
	}

}
