package cf.sim.dtn;

/** The life cycle of a transmission over a link */
public enum TransStatus { Created, Initiated, Terminated, Received }
