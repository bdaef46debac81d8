/*
 * Chat application on a node: incoming chat knowledge is stored in a shared knowledge base and
 * either merged with the related entries it recombines with, or shown on the GUI with a warning
 * event scheduled shortly before it expires. A tag histogram counts tag occurrences, and a
 * self-reposting event uses it every 20 seconds to set each stored entry's transmission
 * probability. Expiry notices go to the GUI and then purge related expired entries from the
 * knowledge base. GUI calls are skipped until setGui supplies a GUI.
 */
package cf.app.cfchat;

import cf.api.ApplicationEvent;
import cf.api.ApplicationKnowledge;
import cf.api.CyberApp;
import cf.api.CyberNode;
import cf.common.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class ChatApp extends CyberApp {

	public static final double dDefaultExpirationTimeS = 1.0 * 60.0;
	public static final double dExpirationTimeIncS = 1.0 * 60.0;
	public static final double dExpirationTimeWarningS = 1.0 * 20.0;

	public static final double dTransProbRecalcPeriodS = 1.0 * 20.0;
	/**
	 * Own knowledge always gets 0.2, and foreign knowledge is floored at 0.2, so after a
	 * recalculation no stored entry is below that.
	 */
	public static final double dSelfTransmitProb = 0.2;
	public static final double dMinTransmitProb = 0.2;

	@SuppressWarnings("unused")
	private static final String TAG = ChatApp.class.getSimpleName();

	private Gui gui = null;

	/**
	 * Maps each tag to a count and is guarded by locking the map itself; entries decremented to
	 * zero stay in the map.
	 */
	Map<String, Integer> _tagHistogram = new HashMap<String, Integer>();

	/**
	 * Static and replaced by every new ChatApp; synchronizing on it uses the same monitor as the
	 * knowledge base's synchronized methods.
	 */
	public static ChatAppKnowledgeBase _appKB = null;

	/**
	 * @param node
	 *            node on which this appliction is running
	 */
	public ChatApp(CyberNode node) {

		super(node);

		_appKB = new ChatAppKnowledgeBase(this);

		// Starts the periodic recalculation; handleEvent reposts the event each time, so it
		// repeats every 20 seconds.
		postEvent(new CalcTransmissionProbsEvent(this, dTransProbRecalcPeriodS));

	}

	public Map<String, Integer> getTagHistogram() {

		return _tagHistogram;

	}

	public void setGui(Gui gui_) {

		gui = gui_;

	}

	public void incTagHistogram(String sTag_) {

		// Example: a count of 2 becomes 3, and an unseen tag starts at 1.
		synchronized (_tagHistogram) {

			if (_tagHistogram.containsKey(sTag_)) {

				int count = _tagHistogram.get(sTag_);

				count++;
				_tagHistogram.put(sTag_, new Integer(count));

			} else {

				_tagHistogram.put(sTag_, new Integer(1));

			}

		}				

	}

	public void decTagHistogram(String sTag_) {

		synchronized (_tagHistogram) {
			if (_tagHistogram.containsKey(sTag_)) {

				int count = _tagHistogram.get(sTag_);

				// Counts never go below zero, and unknown tags are ignored.
				if (count > 0) {

					count--;
					_tagHistogram.put(sTag_, new Integer(count));

				}

			}

		}
		
	}

	public void addChatKnowledgeToHistogram(ChatKnowledge cK_) {

		// Each distinct tag of the knowledge adds one, because tags are map keys.
		Set<String> tagSet = cK_.getTagMapCopy().keySet();
		Iterator<String> iTag = tagSet.iterator();

		while (iTag.hasNext()) {

			String sTag = iTag.next();

			incTagHistogram(sTag);

		}
		
	}

	public void handleExpiredChatKnowledge(ChatKnowledge cK_) {
		
		expireChatKnowledge(cK_);
		
	}

	@Override
	public void postKnowledge(ApplicationKnowledge k) {

		super.postKnowledge(k);

	}

	@Override
	public void handleKnowledge(ApplicationKnowledge k_) {

		if (k_ instanceof ChatKnowledge) {

			ChatKnowledge cK = (ChatKnowledge) k_;

			List<ApplicationKnowledge> recombineList = new ArrayList<ApplicationKnowledge>();

			// Matches are collected under the lock and recombined after it is released, so the
			// merged knowledge is built and posted without holding the knowledge base.
			synchronized (_appKB) {

				_appKB.update(cK);
				
				ListIterator<ApplicationKnowledge> li = _appKB.listIterator();

				while (li.hasNext()) {

					ChatKnowledge e = (ChatKnowledge) li.next();

					boolean bRelated = e.related(k_);
					
					if (bRelated && ((ChatKnowledge) k_).recombines(e)) {

						recombineList.add(e);

					}

				}

			}

			if (recombineList.size() > 0) {

				// The merged knowledge is created by this node from the incoming message and tags,
				// is given the 60-second increment, and folds in each matching entry in list
				// order.
				ChatKnowledge recombined = new ChatKnowledge(
						ChatRealWorld.chatNode.name(), cK.getMsg(),
						cK.getTagMapCopy(), dExpirationTimeIncS);

				ListIterator<ApplicationKnowledge> li = recombineList
						.listIterator();

				while (li.hasNext()) {

					ChatKnowledge e = (ChatKnowledge) li.next();

					recombined = recombined.recombine(e);

				}

				postKnowledge(recombined);

			} else {

				// Example: expiry at 100 s with the time now at 30 s gives a delay of 50 s, i.e.
				// the warning comes 20 s before expiry; if 20 s or less remain, no warning is
				// posted.
				double dExpiringEventTimeS = cK.expirationTime() - Engine.time() - dExpirationTimeWarningS;

				if (dExpiringEventTimeS > 0.0) {

					postEvent(new KnowledgeExpiringEvent(
							ChatRealWorld.chatApp, dExpiringEventTimeS));

				}

				updateChatKnowledge(cK);

			}
		}
	}

	public void handleKnowledgeExpiring(ApplicationKnowledge k_) {

		if (k_ instanceof ChatKnowledge) {
			
			ChatKnowledge cK = (ChatKnowledge) k_;

			expiringChatKnowledge(cK);

		}

	}
	
	@Override
	public void handleKnowledgeExpired(ApplicationKnowledge k_) {
	
  	if (k_ instanceof ChatKnowledge) {
	    		
    	// The GUI hears of k_ first; the purge then passes each removed related expired entry to
    	// the GUI again through the knowledge base's callback.
    	handleExpiredChatKnowledge((ChatKnowledge) k_);
    	
    	_appKB.removeExpiredKnowledge(k_);
    	
    }
    	
	}

	@Override
	public void postEvent(ApplicationEvent e) {

		super.postEvent(e);

	}

	@Override
	public void handleEvent(ApplicationEvent e) {

		if (e instanceof KnowledgeExpiringEvent) {

			if (gui != null) {

				gui.refreshChatDisplay();

			}

		} else if (e instanceof CalcTransmissionProbsEvent) {

			setTransmissionProbs();

			postEvent(new CalcTransmissionProbsEvent(this, dTransProbRecalcPeriodS));
			
		}

	}

	private void updateChatKnowledge(ChatKnowledge cK_) {

		if (gui != null) {

			gui.updateChatKnowledge(cK_);

		}

	}

	private void expireChatKnowledge(ChatKnowledge cK_) {

		if (gui != null) {

			gui.expireChatKnowledge(cK_);

		}

	}

	private void expiringChatKnowledge(ChatKnowledge cK_) {

		if (gui != null) {

			gui.expiringChatKnowledge(cK_);

		}

	}

	public void removeChatKnowledgeFromDisplay(ChatKnowledge cK_) {

		if (gui != null) {

			gui.removeChatKnowledgeFromDisplay(cK_);

		}

	}

	public void quit() {
		
	}

	/**
	 * set transmission probability of foreign knowledge from the share of
	 * its tags in the tag histogram; own knowledge gets a fixed probability
	 */
	public void setTransmissionProbs() {
		
		// Locks the histogram, then the knowledge base; when all tag counts are zero or there are
		// none, existing probabilities stay unchanged.
		synchronized (_tagHistogram) {
			
			int iTotalCount = 0;
			
			Iterator<Integer> i = _tagHistogram.values().iterator();
	
			while (i.hasNext()) {
			
				Integer count = i.next();
				
				iTotalCount += count.intValue();
				
			}
			
			if (iTotalCount != 0) {
			
				double dTotalCount = (double) iTotalCount;
				
				synchronized (_appKB) {
					
					for (int ii = 0; ii < _appKB.size(); ii++) {
						
						ChatKnowledge cK = (ChatKnowledge) _appKB.get(ii);
						
						int iTagCount = 0;
						
						// Example: with histogram a=3, b=1, c=6 (total 10), foreign tags {a,b}
						// give 0.4, and {b} gives 0.1, which is raised to 0.2. Because tag keys
						// are distinct, the sum never exceeds the total, so the result lies
						// between 0.2 and 1.0.
						if (!cK.creator().equals(ChatRealWorld.chatNode.name())) {
						
							Iterator<String> iTag = cK.getTagMapCopy().keySet().iterator();
							
							while (iTag.hasNext()) {
								
								String s = iTag.next();
								
								if (_tagHistogram.containsKey(s)) {
									
									iTagCount += _tagHistogram.get(s).intValue();
									
								}
								
							}
							
							double dTagCount = (double) iTagCount;
							
							double dProb = dTagCount / dTotalCount;
							
							dProb = Math.max(dProb, dMinTransmitProb);
							
							cK.transmissionProbability = dProb;
							
						}  else {
							
							cK.transmissionProbability = dSelfTransmitProb;

						}
						
					}

				}
				
			}
			
		}

		
	}

}
