package cf.common;

import cf.api.ApplicationKnowledge;
import cf.util.Dist;

import java.io.Serializable;

/**
 * One per node; the constructor registers it in the world's list.
 */
public abstract class KnowledgeManager implements Serializable {
	protected World world;
	public Node node;
	protected KnowledgeBase kb; // only used if we are not using a shared knowledge base
	public static Dist dist; // for generating random numbers

	protected int directUpdates=0;
	protected int indirectUpdates=0;

	public KnowledgeManager(World n,Node node) {
		this.node=node;
		world=n;
		n.allKM().add(this);
		// A local base exists only without a shared one; kb() picks accordingly.
		if(!Param.SharedKnowledgeBase) kb=new KnowledgeBase();
	}

	/** returns reference of local or shared KB */
	public synchronized KnowledgeBase kb() {return (Param.SharedKnowledgeBase? world.kb_shared():kb);}

	public abstract void initialize(); // generate initial knowledge (e.g., about neighbors)
	public abstract boolean handleKnowledgeUpdate(Node from,ApplicationKnowledge k); // handle an enqueued knowledge dissemination event
	public abstract void manageKnowledge(ApplicationKnowledge i); // handle a reference to new knowledge produced by the application (also by other owners)
	public abstract void print(); // print contents of knowledge base to stdout

	public String logRepShort() {return "";}
	public String logRepLong() {return "";}

	public Node node() {return node.node();}

	public void log(int verb,String s) {
	}

	/** prints all the knowledge in node managers */
	static public void printAll(World n) {
		for(KnowledgeManager km:n.allKM()) {
			Engine.rep.println("");
			km.print();
		}
	}

	/** returns the total number of knowledge items known by all nodes */
	static public int totKnowledgeItems(World n) {
		int r=0;
		for(KnowledgeManager km:n.allKM()) {
			r+=km.kb().size();
		}
		return r;
	}

	/** returns the total direct knowledge updates in the network */
	static public int totDirectUpdates(World n) {
		int r=0;
		for(KnowledgeManager km:n.allKM()) r+=km.directUpdates;
		return r;
	}

	/** returns the total indirect knowledge updates in the network */
	static public int totIndirectUpdates(World n) {
		int r=0;
		for(KnowledgeManager km:n.allKM()) r+=km.indirectUpdates;
		return r;
	}

	// FOR DIRECT KNOWLEDGE (owner = source)
	
	/** sends a request to publish a knowledge item (update and possibly disseminate it);
	 * its expiry waits until the applications have it */
	public synchronized boolean requestUpdate(ApplicationKnowledge k) {
		log(2,"requesting direct knowledge update: "+k.logRepShort());		
		boolean result=false; // reports whether knowledge update was successful
		// Knowledge not fresher than what is held is dropped, and false is returned.
		if(fresh(k)) {
			// The local base and counters are updated, and the engine id stamped, before
			// dissemination, so propagation carries them.
			update(k); // update locally
			
			directUpdates++;
			k.engineId=world.myEngineId();
			manageKnowledge(k); // propagate the knowledge according to implemented dissemination protocols
			result=true;
		}
		return result;
	}

	/** applies knowledge update to knowledge base 
	 * this does not call initialize because the application will do it directly
	 * by initializing its variables and sending them to its knowledge object
	 */
	protected void update(ApplicationKnowledge k) {
		String info="";
		// Marks this node as aware of the item.
		k.aware.set(node().index());
		if(Param.UseRealNetwork){ // need to set according engine aware
			k.aware_engine().add(world.myEngineId());
			if(Param.LogAwareness) info=" - engine awareness set: "+k.aware_engine().toString();
		}
		kb().update(k);
		log(1,"update knowledge: "+k.logRepShort()+info);
		// Schedules expiry only for finite lifetimes. The delay is the remaining lifetime,
		// expirationTime minus now.
		if((k.expirationTime()-Engine.time()) != Double.POSITIVE_INFINITY)
			node().postEvent(new KnowledgeExpiredEvent(k.expirationTime()-Engine.time(),this,k));
	}

	/** internal event for knowledge expiration */
	protected class KnowledgeExpiredEvent extends Event {
		KnowledgeManager km;
		ApplicationKnowledge k;
		KnowledgeExpiredEvent(double d,KnowledgeManager i,ApplicationKnowledge ii) {super(d);km=i;k=ii;}
		public void handle() {
			// Removes the item from the base before notifying the node.
			synchronized(km) {
				km.handleExpiredKnowledge(k);
				node().handleKnowledgeExpired(k);
			}
		}
	}

	/** removes expired knowledge items <k> */
	protected void handleExpiredKnowledge(ApplicationKnowledge k) {kb().removeExpiredKnowledge(k);}

	/** removes all expired knowledge items from Knowledge Base */
	protected void removeExpiredKnowledge() {kb().removeExpiredKnowledge();}

	/** returns true if sender is more recent than receiver */
	protected boolean fresh(ApplicationKnowledge k) {
		return kb().fresh(k);
	}
}
