/*
 * Chat-specific knowledge base owned by one ChatApp: it purges expired entries, either all of them
 * or only those related to a given piece, and passes each purged chat entry back to the app so the
 * GUI can react. Removal goes through the list iterator, so entries are dropped while scanning
 * without skipping any. A debug dump prints chat entries with their tag ranges.
 */
package cf.app.cfchat;

import cf.api.ApplicationKnowledge;
import cf.common.KnowledgeBase;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class ChatAppKnowledgeBase extends KnowledgeBase {

	private ChatApp app = null;
	
	public ChatAppKnowledgeBase(ChatApp app) {

		this.app = app;
		
	}


	/**
	 * update knowledge base, removing expired knowledge
	 * 
	 * @param k piece of knowledge whose related expired knowledge is removed
	 */
	synchronized public void removeExpiredKnowledge(ApplicationKnowledge k) {
		
		// Only entries that are both related to k and expired are removed, and the app is notified
		// before each removal.
		ListIterator<ApplicationKnowledge> li = listIterator();
		
		while (li.hasNext()) {
			
			ApplicationKnowledge e = li.next();
			
			if (e.related(k)) {
				
				if (e.expired()) {

					handleExpiredKnowledge(e);
					
					li.remove();
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * update knowledge base, removing expired knowledge
	 * 
	 */
	synchronized public void removeExpiredKnowledge() {
		
		ListIterator<ApplicationKnowledge> li = listIterator();
		
		while (li.hasNext()) {
			
			ApplicationKnowledge e = li.next();
			
			if (e.expired()) {

				handleExpiredKnowledge(e);

				li.remove();
				
			}
			
		}
		
	}

	/**
	 * print chat knowledge of this knowledge base and of the chat application's knowledge base
	 */
	public void printKB(String prefix) {
		
		Iterator<ApplicationKnowledge> li = iterator();
		
		while (li.hasNext()) {
			
			ApplicationKnowledge k = li.next();
			
			if (k instanceof ChatKnowledge) {
				
				ChatKnowledge ck = (ChatKnowledge) k;
				
				// Line format: creationTime::message<tag(lb:ub) tag(lb:ub) >, printed after
				// KB::prefix::.
				String str = ck.creationTime() + "::" + ck.getMsg() + "<";
				
				Map<String, StringRange> tagMap = ck.getTagMapCopy();

				Iterator<String> ii = tagMap.keySet().iterator();
				
				while (ii.hasNext()) {
					
					String key = ii.next();
					
					StringRange r = tagMap.get(key);
					
					str += key + "(" + r._iLb + ":" + r._iUb + ") ";
					
				}
				
				str += ">";
			
				System.out.println("KB::" + prefix + "::" + str);
				
			}
			
		}
		
		// A second pass prints the chat application's kb() in the same format.
		li = ChatRealWorld.chatApp.kb().iterator();
		
		while (li.hasNext()) {
			
			ApplicationKnowledge k = li.next();
			
			if (k instanceof ChatKnowledge) {
				
				ChatKnowledge ck = (ChatKnowledge) k;
								
				Map<String , StringRange> tagMap = ck.getTagMapCopy();
				
				String str = ck.creationTime() + "::" + ck.getMsg() + "<";
				
				Iterator<String> ii = tagMap.keySet().iterator();
				
				while (ii.hasNext()) {
					
					String key = ii.next();
					
					StringRange r = tagMap.get(key);
					
					str += key + "(" + r._iLb + ":" + r._iUb + ") ";
					
				}
				
				str += ">";
			
				System.out.println("KB::" + prefix + "::" + str);
				
			}
			
		}
		
  }

	public void handleExpiredKnowledge(ApplicationKnowledge k_) {

		// Non-chat knowledge is removed without notifying the app.
		if (k_ instanceof ChatKnowledge) {
			
			app.handleExpiredChatKnowledge((ChatKnowledge) k_);
			
		}
		
	}
	
}
