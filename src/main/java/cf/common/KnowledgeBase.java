/*
 * Stores knowledge items and keeps only the newest of related ones. fresh tells whether an
 * incoming item adds anything, update inserts it and evicts older related items, and the expiry
 * methods prune by time. Every method locks the list itself.
 */
package cf.common;

import cf.api.ApplicationKnowledge;

import java.util.ArrayList;
import java.util.Iterator;

/** A list of knowledge items, where newer items replace the related ones they supersede. */
public class KnowledgeBase extends ArrayList<ApplicationKnowledge> {

	private static final long serialVersionUID = 1L;

	/** drops the related items that k replaces, then adds k */
	public synchronized void update(ApplicationKnowledge k) {
		Iterator<ApplicationKnowledge> i = iterator();
		while(i.hasNext()) {
			ApplicationKnowledge e = i.next();
			// Removal goes through the iterator to avoid ConcurrentModificationException;
			// onReplaced lets the evicted item react.
			if(k.related(e) && k.replaces(e)) {i.remove(); e.onReplaced();}
		}
		// k is added even when a related item with the same time exists, so callers check fresh
		// first to avoid duplicates.
		add(k);
	}

	/** false when a related item already replaces or subsumes k */
	public synchronized boolean fresh(ApplicationKnowledge k) {
		// For example, a stored item created at 5 rejects a related k created at 5 or at 3, and
		// accepts one created at 7.
		for(ApplicationKnowledge e:this)
			if(e.related(k) && (e.replaces(k) || e.subsumes(k))) return false;
		return true;
	}

	/** removes the expired items related to k */
	public synchronized void removeExpiredKnowledge(ApplicationKnowledge k) {
		Iterator<ApplicationKnowledge> i = iterator();
		while(i.hasNext()) {
			ApplicationKnowledge e = i.next();
			if(e.related(k) && e.expired()) i.remove();
		}
	}

	/** removes all expired items */
	public synchronized void removeExpiredKnowledge() {
		Iterator<ApplicationKnowledge> i = iterator();
		while(i.hasNext()) if(i.next().expired()) i.remove();
	}

}
