package cf.sim.dtn;

/** How a link came to be */
public enum LinkType { Discovered, Wireless }
