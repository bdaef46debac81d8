/*
 * Base of the knowledge items that applications post. Each item carries its creator's name, a
 * creation time and an expiration time, plus awareness sets that track which nodes and engines
 * hold it. related, replaces and subsumes compare items of the same class and creator by creation
 * time, and a knowledge base uses them to decide whether an incoming item is new. copy gives an
 * independent item, so a change to one holder's awareness sets does not show in another's.
 */
package cf.api;

import cf.common.Engine;
import cf.common.Param;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * An item of knowledge made by an application. It keeps its creator's name, not the application,
 * since it crosses the network.
 */
public abstract class ApplicationKnowledge implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String creator;
	private double creationTime;
	private double expirationTime;

	/** nodes known to hold the item, nodes it was sent to, nodes considered in dissemination */
	public BitSet aware = new BitSet();
	public BitSet sentto = new BitSet();
	public BitSet processedfor = new BitSet();
	private HashSet<Long> aware_engine = new HashSet<Long>();

	public long engineId;
	/**
	 * Taken from Param.ReflectionParameter when the item is created, so later changes to the
	 * parameter leave existing items as they are.
	 */
	public double transmissionProbability = Param.ReflectionParameter;

	/** knowledge that never expires */
	public ApplicationKnowledge(CyberApplication app) {this(app.name(), Engine.time(), Double.POSITIVE_INFINITY);}

	/** knowledge that expires after the given lifetime from now */
	public ApplicationKnowledge(CyberApplication app, double expiration) {this(app.name(), Engine.time(), Engine.time()+expiration);}

	/**
	 * The other constructors pass the application's name and the current engine time; for example,
	 * a lifetime of 10 at time 5 gives expirationTime 15.
	 */
	public ApplicationKnowledge(String creator, double creationTime, double expirationTime) {
		this.creator = creator;
		this.creationTime = creationTime;
		this.expirationTime = expirationTime;
	}

	public String creator() {return creator;}
	public double creationTime() {return creationTime;}
	public double expirationTime() {return expirationTime;}
	/**
	 * An item counts as expired from the instant its expiration time is reached; with the infinite
	 * default it never expires.
	 */
	public boolean expired() {return Engine.time() >= expirationTime;}

	/** engines known to hold the item */
	public Set<Long> aware_engine() {return aware_engine;}

	/** same kind of knowledge from the same creator */
	public boolean related(ApplicationKnowledge k) {return getClass() == k.getClass() && creator.equals(k.creator());}

	/** a newer version of related knowledge */
	public boolean replaces(ApplicationKnowledge k) {return related(k) && creationTime > k.creationTime();}

	/** k is this very item */
	public boolean subsumes(ApplicationKnowledge k) {return related(k) && creationTime == k.creationTime();}

	/** called when an update drops this item from a knowledge base */
	public void onReplaced() {}

	/** a copy with its own awareness sets */
	@SuppressWarnings("unchecked")
	public ApplicationKnowledge copy() {
		try {
			// Object.clone copies fields shallowly, so without the next lines the copy would share
			// its BitSets and engine set with the original.
			ApplicationKnowledge k = (ApplicationKnowledge)clone();
			k.aware = (BitSet)aware.clone();
			k.sentto = (BitSet)sentto.clone();
			k.processedfor = (BitSet)processedfor.clone();
			k.aware_engine = (HashSet<Long>)aware_engine.clone();
			return k;
		} catch (CloneNotSupportedException e) {throw new AssertionError(e);}
	}

	/** delivers this item to the application */
	public void handle(CyberApplication app) {app.handleKnowledge(this);}

	public String logRepShort() {return creator;}
	public String logRepLong() {return creator+" created "+creationTime+" expires "+expirationTime;}

}
