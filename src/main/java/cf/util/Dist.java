/*
 * Draws every sample from a single Random, so equal seeds repeat the same sequence.
 */
package cf.util;

import java.util.Random;

/** Random samples from one seeded generator. */
public class Dist {

	private Random random;

	public Dist(long seed) {random = new Random(seed);}

	public Random rand() {return random;}

	/**
	 * nextDouble() lies in [0,1), so the result lies in [a,b): with a=2, b=4, a draw of 0.5 gives
	 * 3.
	 */
	public double sampleUniform(double a, double b) {return a+(b-a)*random.nextDouble();}

	/** true with probability p */
	public boolean sampleBerWithP(double p) {return random.nextDouble() < p;}

}
