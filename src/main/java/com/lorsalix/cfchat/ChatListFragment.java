/*
 * Shows the chat list and turns gestures on its rows into changes to chat items and topics.
 * onActivityCreated builds the adapter over a synchronized list and filters with an empty
 * constraint, which loads every knowledge-base item. A tap or swipe reposts a row's message as a
 * replacement item with a new expiration interval. A long press tags the word under the finger, or
 * moves or removes that tag, and keeps the topic list in step.
 */
package com.lorsalix.cfchat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cf.api.ApplicationKnowledge;
import cf.app.cfchat.ChatApp;
import cf.app.cfchat.ChatKnowledge;
import cf.app.cfchat.ChatRealWorld;
import cf.app.cfchat.StringRange;
import cf.app.cfchat.Topic;
import cf.common.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * This class is the active character of the chat demo. It displays the list of
 *  chat and tag data for the observer and originates features of the chat UI 
 *  such as chat row expiration and chat tagging. 
 */
public class ChatListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
	private static final String TAG = ChatListFragment.class.getSimpleName();
	/**
	 * The adapter clears and refills this list from its filter results, so it holds only the rows
	 * currently shown.
	 */
	private List<ApplicationKnowledge> _displayList;
	private SwipeDetector _swipeDetector;
	
	
	/**
	 * Set only when a word gets a new tag, so only such tags can be undone by a second long press
	 * on the same word within ChatActivity.ilTagUndoLimitMs.
	 */
	TagAction _lastTagAction = null;
	
	class TagAction {
		public ChatKnowledge _cK = null;
		public String _sTag = "";
		public long _ilTagTimeMs = 0;
		
		TagAction(ChatKnowledge cK_, String sTag_, long ilTagTimeMs_) {
			_cK = cK_;
			_sTag = sTag_;
			_ilTagTimeMs = ilTagTimeMs_;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState_) {
		super.onActivityCreated(savedInstanceState_);
		
		ChatActivity activity = (ChatActivity) getActivity();
		
		if (activity != null) {
			// A synchronizedList uses itself as its lock, so the adapter's filter, which locks
			// this same list, shares that lock.
			_displayList = Collections.synchronizedList(new ArrayList<ApplicationKnowledge>());
			ChatKnowledgeListAdapter chatKnowledgeListAdapter = 
					new ChatKnowledgeListAdapter(
							activity, 
							R.layout.chat_row_notself, 
							_displayList,
							ChatRealWorld.chatNode.name(),
							ChatApp._appKB);
			// With notify-on-change on, each clear() and add() made while results are published
			// refreshes the list view.
			chatKnowledgeListAdapter.setNotifyOnChange(true);
			this.setListAdapter(chatKnowledgeListAdapter);
			// An empty constraint takes the filter's no-constraint branch, which fills the rows
			// from ChatApp._appKB.
			chatKnowledgeListAdapter.getFilter().filter("");
		}
		
		final ListView lv = this.getListView();
		
		// The detector sees each touch first, so onListItemClick can ask whether the gesture was a
		// swipe.
		_swipeDetector = new SwipeDetector();
		
		lv.setOnTouchListener(_swipeDetector);
		lv.setOnItemLongClickListener(this);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater_, 
			ViewGroup container_,
			Bundle savedInstanceState_) {
		
		View v = inflater_.inflate(R.layout.chat_layout, container_, false);
		
		return v;
	}
	
	
	@Override
	public void onListItemClick(ListView listView_, View view_, int iPos_, long lId_) {
		ChatKnowledgeListAdapter tListAdapter = 
				(ChatKnowledgeListAdapter)getListAdapter();
		// Row positions are reversed here in the same way the adapter's getView reverses them, so
		// with 5 items row 0 is item 4.
		ChatKnowledge cK = (ChatKnowledge)tListAdapter.getItem(tListAdapter.getCount() - 1 - iPos_);
		
		ChatActivity activity = (ChatActivity) getActivity();
		
		ChatApp chatApp = ChatRealWorld.chatApp;
		
		// A left-to-right swipe reposts the message with interval 0.0 and chatApp as creator;
		// other swipes do nothing. A plain tap reposts it with ChatApp.dExpirationTimeIncS only if
		// the time left, less the warning threshold, is under 20.0. For example, expiration 100,
		// time 50 and warning 35 give 15, so the item is renewed.
		if (_swipeDetector.swipeDetected()) {
			if (_swipeDetector.getAction() == SwipeDetector.Action.LR) {
				// delete immediately
				ChatKnowledge cKReplace = new ChatKnowledge(
						chatApp,
						cK.getMsg(),
						cK.getTagMapCopy(),
						0.0);
				
				chatApp.postKnowledge(cKReplace);
				
				activity.notifyChatDataSetChanged();
			}
		} else if (cK.expirationTime() - Engine.time() - ChatApp.dExpirationTimeWarningS < 20.0) {
			// reset the expiration interval
			ChatKnowledge cKReplace = new ChatKnowledge(
					cK.creator(),
					cK.getMsg(),
					cK.getTagMapCopy(),
					ChatApp.dExpirationTimeIncS);
			
			chatApp.postKnowledge(cKReplace);
			
			activity.notifyChatDataSetChanged();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent_, View view_, int iPos_,
			long lId_) {
		// Returning false leaves the long press unconsumed.
		if (!(view_ instanceof ChatTextView)) return false;
		
		ChatTextView cet = (ChatTextView)view_;
		ListAdapter listAdapter = this.getListAdapter();
		ChatKnowledge cK = (ChatKnowledge)listAdapter.getItem(listAdapter.getCount() - 1 - iPos_);
		int iCharOffset = cet.GetOffsetForLastDownPosition();
		
		Spannable text = (Spannable) cet.getText();
		String sText = text.toString();
		// An offset at or past the end means the press fell after the last character.
		if (iCharOffset >= sText.length()) 
			return false;
		
		int iLIndex = iCharOffset;
		int iRIndex = iCharOffset;
		char curChar = sText.charAt(iCharOffset);
		if (!Character.isLetterOrDigit(curChar)) return false;
		
		// extend the selection to the word boundaries
		while (iRIndex <= sText.length() - 2 
				&& Character.isLetterOrDigit(sText.charAt(iRIndex+1))) {
			iRIndex++;
		}
		
		while (iLIndex != 0 && Character.isLetterOrDigit(sText.charAt(iLIndex-1))) {
			iLIndex--;
		}
		
		// acting on valid tag detection at this point
		
		ChatApp chatApp = ChatRealWorld.chatApp;
		
		ChatActivity activity = (ChatActivity)(getActivity());
		FragmentManager fManager = 
				activity.getSupportFragmentManager();
		TopicListFragment topicFrag = 
				(TopicListFragment)fManager.findFragmentById(R.id.topic_list_fragment);
		TopicListAdapter topicListAdapter = (TopicListAdapter)topicFrag.getListAdapter();
		
		// For "hello world" pressed at offset 7, the loops move the right index to 10 and the left
		// index to 6, giving tag "world" with range 6 to 11.
		String sTag = sText.substring(iLIndex, iRIndex+1);
		// Tags are keyed in lower case, so "World" and "world" share one key, while the range
		// fixes the tag to one place in the text.
		sTag = sTag.toLowerCase();
		StringRange sR = new StringRange(iLIndex, iRIndex+1);
		
		Map<String, StringRange> tagMap = cK.getTagMapCopy();
		// If the word is not yet a key, a new tag is added. A key at another range is moved to
		// this range, and the histogram is counted again. The same key at the same range is
		// handled below.
		if (tagMap.containsKey(sTag)) {
			if (tagMap.get(sTag).equals(sR)) {
				// Undo only applies to the same object and word as the last new tag, and only
				// within the time limit. Otherwise the press just makes sure the topic is listed.
				if (_lastTagAction != null) {
					// Reference comparison: the press must be on the same item object that was
					// last tagged, and on the word that was tagged then.
					if (cK == _lastTagAction._cK && sTag.equals(_lastTagAction._sTag)) {
						long currentTimeMs = System.currentTimeMillis();
						if (currentTimeMs - _lastTagAction._ilTagTimeMs < ChatActivity.ilTagUndoLimitMs) {
							// remove the tag
							topicListAdapter.removeTopic(new Topic(sTag, Topic.FilterType.SUBSET));

							tagMap.remove(sTag);
							chatApp.decTagHistogram(sTag);
							
							// The edited map is stored back on the item, then both lists are
							// refreshed.
							cK.setTagMap(tagMap);
							activity.notifyTopicDataSetChanged();
							activity.notifyChatDataSetChanged();
						} else {
							topicListAdapter.addTopic(new Topic(sTag, Topic.FilterType.SUBSET));
						}
					} else {
						topicListAdapter.addTopic(new Topic(sTag, Topic.FilterType.SUBSET));
					}
				} else {
					topicListAdapter.addTopic(new Topic(sTag, Topic.FilterType.SUBSET));
					activity.notifyTopicDataSetChanged();
				}
			} else {
				tagMap.put(sTag, sR);
				chatApp.incTagHistogram(sTag);
				topicListAdapter.addTopic(new Topic(sTag, Topic.FilterType.SUBSET));
				
				cK.setTagMap(tagMap);
				activity.notifyTopicDataSetChanged();
				activity.notifyChatDataSetChanged();
			}
		} else {
			tagMap.put(sTag, sR);
			chatApp.incTagHistogram(sTag);
			topicListAdapter.addTopic(new Topic(sTag, Topic.FilterType.SUBSET));
			
			cK.setTagMap(tagMap);
			activity.notifyTopicDataSetChanged();
			activity.notifyChatDataSetChanged();
			
			// Only this branch starts an undo window, timed by the wall clock.
			_lastTagAction = new TagAction(cK, sTag, System.currentTimeMillis());
		}
		
		return true;
	}
}
