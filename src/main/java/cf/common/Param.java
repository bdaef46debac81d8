/*
 * Static configuration shared by the whole program, read directly as global fields with no
 * synchronization or per-instance copies. The `final` fields (`LoggingDirectory`, `OverwriteLog`,
 * `SILENT`) are compile-time constants that Java inlines into the classes reading them, so
 * changing them means recompiling those readers. Every other field can be reassigned at run time,
 * and the engine does so: `RealEngine.initialize` forces `RealTime`, `SharedKnowledgeBase`,
 * `Rounds` and `UseSimNetwork`, and may shift `MaxTime`. Any value a caller sets must therefore be
 * in place before that call, and must not be one the call overwrites. Several flags only matter
 * when a parent flag is on, such as the `Maintain*`/`Refresh*` chains and their intervals.
 */
package cf.common;

/** This class is used to store all static parameters */
public class Param {
	
	//***** Common Parameters *****//

	/** The logging directory on the drive containing the application class files. If empty, logs are 
	 * saved in the system temporary directory (see Java temp directory), if any (otherwise no logs can
	 * be created). */
	public final static String LoggingDirectory = "logging";

	/** The resulting reports can be merged using two options: on each result file appending to the last 
	 * one or overwriting it */
	public final static boolean OverwriteLog = false;
	
	/** Silent mode flag for log output */
	public final static boolean SILENT = true;
	
	/** The mode of the run: real (true) or simulation (false) */
	public static boolean RealMode = false;
	
	/** If true enable mobility and communication packages */
	public static boolean EnableMason = false;
	
	/** You can run multiple rounds, re-using all previously created objects (just resetting their status) */
	public static int Rounds = 1;

	/** Tell the program to show the current round number in the title bar of the GUI view */
	public static boolean ShowRounds = true;
	
	/** The maximum time for the execution */
	public static double MaxTime = 100000000;

	/** The random generator seed to replay a simulation. */
	public static long SimulationSeed = 1L;
	
	/** If true enable GUI, if false disable it. It can be used to disabled the GUI of the simulator */
	public static boolean GUI = false;
	
	/** The debug level. It is used to specify which debug statements are turned on and which turned off.
	 * The following levels and printed information are available:
	 * 0 -> no log
	 * 1 -> application
	 * 2 -> detail application
	 * 3 -> lower layers + summary of all statistics
	 * 4 -> detail lower layers
	 * 5 -> details without debugging */
	public static int Verbosity = 3;
	
	/** Display the set of the bundles that are understood by the agent to be in the solution of the 
	 * routing problem. */
	public static boolean LogAwareness = false;
	
	/** 0 -> application only + final statistics
	 * 1 -> like 0 + statistics at end of ping sequence
	 * 2 -> like 1 + statistics at end of ping round */
	public static int Report = 0;
		
	//***** Engine Parameters *****//
	
	/** Enable the real-time clock */
	public static boolean RealTime = true;
	
	/** In real-time mode, the engine waits for a maximum of MaxSleepTime milliseconds before the next event */
	public static int MaxSleepTime = 100;
	
	/** The engine should use the computer time instead of 0-based logical time */
	public static boolean UseComputerTime = false;
	
	/** Speed up real-time with a multiplication factor (speedup the time events are scheduled) */
	public static int SpeedUp = 1;
	
	/** Update the logical time only when its error with respect to the real time is greater than 
	 * MaxTimeError */
	public static boolean LogicalTimeSync = true;
	
	/** Maximum error in seconds allowed between the expiration time of the current event in the queue 
	 * and the actual real time */
	public static double MaxTimeError = 0.0;
	
	/** Enable the use of separate threads for the application layer. If false the same thread of the
	 * engine is used */
	public static boolean CyberThread = true;
	
	/** If true each node has its own queue for cyber events (multi-q option), otherwise there is only
	 * one centralized queue for all nodes (single-q option) */
	public static boolean MultiQ = true;
	
	/** The number of threads of the pool (each can take care of several nodes) */
	public static int ThreadPoolSize = 10;
	
	//***** Engine Parameters: Real network *****//
	
	/** If true -> connect to other nodes (real mode), otherwise -> use simulated network */
	public static boolean UseRealNetwork = true;
	
	/** All nodes start listening on this port */	
	public static int SharedPort = 7777;
	
	/** The minimum port for internal local sockets */
	public static int LocalPortMin = 7000;
	
	/** The maximum port for internal local sockets */
	public static int LocalPortMax = 7010;
	
	/** The delay in seconds for the periodic broadcast of HELLO messages */
	public static int HelloBroadcastDelay = 1;
	
	/** Time since last discovery to expire a neighbor */
	public static int NeighborExpirationTime = 5;
	
	/** The number of hops for the discovery message */
	public static int MultiHopDiscovery = 2;

	/** If true enable the broadcast discovery of neighbors */	
	public static boolean EnableBroadcast = true;

	/** Allow multi-hop transmission beyond the broadcast domain */
	public static boolean EnableUnrestrictedBroadcast = false;
	
	/** If true and SharedKnowledgeBase is false exchange all the knowledge among the neighbors
	 * on each broadcast */
	public static boolean BroadcastKnowledge = true;

	/** List of user-defined neighbors in the local network */
	public static String[] UserDefinedNeighbors = {""};

	//***** Engine Parameters: Simulated network *****//
	
	/** If true -> test broadcast network infrastructure (simulation mode) */
	public static boolean UseSimBroadcast = false;
	
	/** The mean delay between the different nodes of a neighborhood */
	public static double AvgDelay = 1;
	
	/** If true enable an exponential distribution in the computation of the delay */
	public static boolean ExpDelay = true;
	
	/** If true a uniform distribution is used instead of an exponential one */
	public static boolean UniformDelay = false;
	
	/** If true -> simulation mode, otherwise -> use real network */
	public static boolean UseSimNetwork = true;
	
	/** The maximum number of nodes in the simulation */
	public static int MaxNodes = 300;
	
	/** The maximum number of bundles (necessary for assigning a unique id to the bundles) */
	public static int MaxBundles = 10000;
	
	/** The transmission cost of a node for one direction of communication. It is used when
	 * adding new links to all nodes. */
	public static double LinkCost = 0;
	
	/** The bandwidth of a wireless link */
	public static double LinkBandwidth = 2000000;
	
	/** The latency of a wireless link in seconds */
	public static double LinkLatency = 1;
	
	/** The error rate of a wireless link */
	public static double LinkErrorRate = 0;
	
	/** If true enable links dynamic: links are deleted or installed given the min and maximum
	 * interval of validity. */
	public static boolean DynamicLinks = false;
	
	/** The minimum value defining the average interval of up time of a communication link */
	public static double AvgLinkUpTimeMin = 1;
	
	/** The maximum value defining the average interval of up time of a communication link */
	public static double AvgLinkUpTimeMax = 50;

	/** The minimum value defining the average interval of down time of a communication link */
	public static double AvgLinkDownTimeMin = 1;
	
	/** The maximum value defining the average interval of down time of a communication link */
	public static double AvgLinkDownTimeMax = 50;
	
	/** If true enable two-phase links dynamic, with an enable phase followed by a disable phase. */
	public static boolean DeterministicLinks = false;	
	
	/** Sense from the link layer of its transition states (up to down). The sense delays are
	 * LinkUpSenseDelay and LinkDownSenseDelay. */
	public static boolean LinkSensing = true;	

	/** The delay in sensing a link going up */
	public static double LinkUpSenseDelay = 0;	
	
	/** The delay in sensing a link going down */
	public static double LinkDownSenseDelay = 0;

	/** The maximum number of bundle in queue inside each link */
	public static int LinkQueueLength = Integer.MAX_VALUE;
	
	/** Delay of communication when a mobile node goes down */
	public static int MobilityTransitionDelay = 30;
	
	//***** Node Parameters *****//
	
	/** If true, preserve incoming bundles for future forwarding even when unnecessary 
	 * information */
	public static boolean KeepBundles = false;

	/** If true, preserve only data bundles, if false preserve both data and control */
	public static boolean KeepDataBundlesOnly = true;
	
	/** The total node resources available for storing bundles */
	public static double BundleResources = Double.POSITIVE_INFINITY;

	/** The header size of a bundle */
	public static double BundleHeaderSize = 100;
	
	/** The size for each knowledge item. */
	public static int AvgKnowledgeItemSize = 100;
	
	/** The maximum number of bundles in the queue for output queuing */
	public static int BusyQueueLength = Integer.MAX_VALUE;
	
	/** If true bundles that expired are discarded */
	public static boolean DiscardExpiredBundles = true;

	/** If true drop incoming bundles that duplicate the current buffered bundles */
	public static boolean DiscardIncomingDuplicate = true;

	/** The minimum time in seconds a bundle should wait in a node before a retransmission to
	 * a neighbor that is currently not connected is tried again */
	public static double MinBundleWaitingTime = 0;

	/** The maximum time in seconds a bundle should wait in a node */
	public static double MaxBundleWaitingTime = 0;
	
	/** The maximum number of hops is used to determine when to stop transmission
	 * of bundles in a multi-hop routing protocol. */
	public static int StopAfterHops = Integer.MAX_VALUE;
	
	/** The retransmission delay is used to intentionally postpone a bundle in the output queue */
	public static double RetransmissionDelay = Double.POSITIVE_INFINITY;

	/** The expiration timeout for a STATUS bundle used by nodes to update their global knowledge */
	public static double StatusBundleExpiration = Double.POSITIVE_INFINITY;

	/** If false node knowledge is not maintained, while if true maintained */
	public static boolean MaintainNodeKnowledge = false;
	
	/** If MaintainNodeKnowledge is true, use this parameter for maintaining only node status
	 * knowledge (up or down) */
	public static boolean MaintainNodeStatusKnowledge = false;
	
	/** If MaintainNodeKnowledge is true, use this parameter to refresh periodically the node status
	 * knowledge */
	public static boolean RefreshNodeStatusKnowledge = false;
	
	/** If RefreshNodeStatusKnowledge is true, the following parameter defines the refresh interval */
	public static double NodeStatusRefreshInterval = 100;	
	
	/** If MaintainNodeKnowledge is true, use this parameter for maintaining node statistics
	 * knowledge, like number of bundles transmitted or processed */
	public static boolean MaintainNodeStatisticsKnowledge = false;
	
	/** If MaintainNodeKnowledge is true, use this parameter to refresh periodically the node statistics
	 * knowledge */
	public static boolean RefreshNodeStatisticsKnowledge = false;
	
	/** If RefreshNodeStatisticsKnowledge is true, the following parameter defines the refresh interval */
	public static double NodeStatisticsRefreshInterval = 1000;
	
	/** If false link knowledge is not maintained, while if true maintained */
	public static boolean MaintainLinkKnowledge = false;

	/** If MaintainLinkKnowledge is true, use this parameter for maintaining only link status
	 * knowledge (up or down) */
	public static boolean MaintainLinkStatusKnowledge = false;

	/** If MaintainLinkKnowledge is true, use this parameter to refresh periodically the link status
	 * knowledge */
	public static boolean RefreshLinkStatusKnowledge = false;
	
	/** If RefreshLinkStatusKnowledge is true, the following parameter defines the refresh interval */
	public static double LinkStatusRefreshInterval = 100;	
	
	/** If MaintainLinkKnowledge is true, use this parameter for maintaining link statistics
	 * knowledge, like number of bundles transmitted or buffered */
	public static boolean MaintainLinkStatisticsKnowledge = false;
	
	/** If MaintainLinkKnowledge is true, use this parameter to refresh periodically the link statistics
	 * knowledge */
	public static boolean RefreshLinkStatisticsKnowledge = false;
	
	/** If RefreshLinkStatisticsKnowledge is true, the following parameter defines the refresh interval */
	public static double LinkStatisticsRefreshInterval = 1000;	
	
	/** The minimum periodic interval in seconds for injecting a STATUS bundle */
	public static double BundleStatusDisseminationIntervalMin = 100;	
	
	/** The maximum periodic interval in seconds for injecting a STATUS bundle */
	public static double BundleStatusDisseminationIntervalMax = 100;	
	
	/** The minimum periodic interval in seconds for disseminating local knowledge to the neighbors */
	public static double KnowledgeDisseminationIntervalMin = 1;
	
	/** The maximum periodic interval in seconds for disseminating local knowledge to the neighbors */
	public static double KnowledgeDisseminationIntervalMax = 2;
	
	/** The maximum number of knowledge items in each bundle (used to limit its size) */
	public static int MaxKnowledgeItemsPerBundle = 1000;
	
	/** In case of probabilistic reflection, reflect nodes with probability p, and forward to the 
	 * remaining neighbors with probability 1-p */	
	public static double ReflectionParameter = 0.6;

	/** Flooding (copy on all links), or probabilistic reflection, where reflection or forwarding is
	 * based on a random choice */
	public static DisseminationPolicyEnum DisseminationPolicy = DisseminationPolicyEnum.PROB_REF;
	/**
	 * Choices for `DisseminationPolicy` above, whose default is `PROB_REF`. `ReflectionParameter`
	 * is described only for the probabilistic reflection case, so it has no stated role under
	 * `FLOOD`. Outside this class the type is named `Param.DisseminationPolicyEnum`.
	 */
	public enum DisseminationPolicyEnum { FLOOD, PROB_REF, PROB_REF_FINE };

	//***** Agent Parameters *****//

	/** If true enable the shared knowledge among the all agents (i.e., there is only one node
	 * knowledge) */
	public static boolean SharedKnowledgeBase = false;

	//***** Mobility Parameters *****//

	/** If true enable the stage */
	public static boolean EnableStage = false;
		
	/** If true use the stage links */
	public static boolean UseStageLinks = true;

	/** If true use the stage for data transfer */
	public static boolean UseStageTransfer = false;
	
	//***** Application Layer Parameters *****//
	
	/** The expiration time in seconds for a ping knowledge */
	public static double PingKnowledgeExpireTime = 20;

	/** The expiration time in seconds for a ping response knowledge */
	public static double PingResponseKnowledgeExpireTime = 20;
	
	/** If true send an urgent response to a ping */
	public static boolean PingUrgentResponse = true;
	
	//***** Internal Data *****//

	/** Seed used for engine ids */
	public static long EngineIdSeed = 0L;
	
}
