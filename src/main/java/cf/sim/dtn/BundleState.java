package cf.sim.dtn;

/** The life cycle of a bundle */
public enum BundleState { Created, InTransit, Received, Discarded, Lost }
