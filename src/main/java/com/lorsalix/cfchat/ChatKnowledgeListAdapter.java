package com.lorsalix.cfchat;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cf.api.ApplicationKnowledge;
import cf.app.cfchat.ChatApp;
import cf.app.cfchat.ChatAppKnowledgeBase;
import cf.app.cfchat.ChatKnowledge;
import cf.app.cfchat.StringRange;
import cf.common.Engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This class is the mechanism by which chat is displayed.
 * It displays chat items in a list view which is embedded
 * in the ChatListFragment view. The chat items displayed depend
 * on the contents of the knowledge base (KB). The data source
 * or list of items to be displayed by this adapter is a subset
 * of the list of items in the KB. This filtered subset of items
 * has the same type as items in the KB, ApplicationKnowledge,
 * and therefore must be a subset chosen from the total list of 
 * ChatKnowledge items available in the KB.
 * 
 * The ChatKnowledge class is the only concrete subclass of the 
 * ApplicationKnowledge abstract class in the chat demo. There 
 * will be corresponding ChatKnowledge items within the list of 
 * ApplicationKnowledge items returned by the public KB. Thus 
 * it is always possible to cast the ApplicationKnowledge item 
 * to the corresponding ChatKnowledge item.
 */
public class ChatKnowledgeListAdapter extends ArrayAdapter<ApplicationKnowledge> 
implements Filterable {
	/**
	 * Lists the chat items for display, newest first. Rows are ChatKnowledge items taken from the
	 * knowledge base and narrowed by tag through ChatKnowledgeFilter.
	 */
	private static final String TAG = ChatKnowledgeListAdapter.class.getSimpleName();
	private final String _sCreator;
	private List<ApplicationKnowledge> _lItems; // TODO: list is atomic?
	private ChatAppKnowledgeBase _kb;
	private Filter _filter;
	
	public List<ApplicationKnowledge> getItems() {
		return _lItems;
	}
	
	public ChatKnowledgeListAdapter(Context context_,
			int textViewResourceId_,
			List<ApplicationKnowledge> lList_,
			String sCreator_,
			ChatAppKnowledgeBase kb_) {
		super(context_, textViewResourceId_, lList_);
		_sCreator = sCreator_;
		_lItems = lList_; // TODO: copy the list or just reference it?
		_kb = kb_;
		_filter = new ChatKnowledgeFilter();
	}

	@Override
    public View getView(int iPos_, View convertView_, ViewGroup parent_) {
		View rowView = null;
		
		// newest items are shown first
		ChatKnowledge cK = (ChatKnowledge)getItem(getCount() - 1 - iPos_);
		
		LayoutInflater inflater = 
				((Activity) getContext()).getLayoutInflater();	
		ChatActivity activity = (ChatActivity) getContext();
		
		// An item is drawn with the expiring layout when fewer than 20 time units remain before it
		// expires. For example, expiration 105 at time 90 leaves 15. This check runs before the
		// self/not-self check, so expiring rows of either kind look the same.
		boolean bExpiring = cK.expirationTime() - Engine.time() < ChatApp.dExpirationTimeWarningS;
		
		if (bExpiring) {
			rowView = inflater.inflate(R.layout.chat_row_expiring, parent_, false);
			((ChatTextView)rowView).setText(cK.getMsg(),
					TextView.BufferType.SPANNABLE);
		} else if (_sCreator.equals(cK.creator())) {
			rowView = inflater.inflate(R.layout.chat_row_self, parent_, false);
			((ChatTextView)rowView).setText(cK.getMsg(),
					TextView.BufferType.SPANNABLE);
		} else {
			rowView = inflater.inflate(R.layout.chat_row_notself, parent_, false);
			((ChatTextView)rowView).setText(cK.getMsg(),
					TextView.BufferType.SPANNABLE);
			// Only other people's rows get this background. Self and expiring rows keep their
			// layout's colors.
			rowView.setBackgroundColor(activity.getNotSelfChatBgColor());
		}
		
		// pull tag positions out of chat data and store as spans
		Spannable text = (Spannable) ((ChatTextView)rowView).getText();
		Map<String, StringRange> 
			tagMap = cK.getTagMapCopy();
		
		for (Map.Entry<String, StringRange> entry : tagMap.entrySet()) {
			String key = entry.getKey();
			StringRange r = entry.getValue();
			// A 0..0 range marks a tag without a position in the text, so it gets no span.
			if (r.getLowerBound() == 0 && r.getUpperBound() == 0) continue;
			text.setSpan(
					new ForegroundColorSpan(activity.getTaggedChatColor()),
					r.getLowerBound(),
					r.getUpperBound(),
					0);
		}
		
		return rowView;
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// The constructor already creates the filter. This only covers a null field.
		if (_filter == null) {
			_filter = new ChatKnowledgeFilter();
		}
		
		return _filter;
	}
	
	
	private class ChatKnowledgeFilter extends Filter{
		private List<ApplicationKnowledge> _lOriginalItems = null;
		
		@SuppressWarnings("unused")
		@Override
		protected FilterResults performFiltering(CharSequence filterConstraint_) {
			// performFiltering runs on a Filter worker thread and publishResults on the UI thread.
			// The empty and "*" checks use this lowercased copy.
			String sFilterConstraint = filterConstraint_.toString().toLowerCase();
			FilterResults filterResults = new FilterResults();
			List<ApplicationKnowledge> lFilteredItems;
			
			
			if (sFilterConstraint == null 
					|| sFilterConstraint.length() <= 0 
					|| sFilterConstraint.equals("*")) {
				// no constraint: show the whole KB
				synchronized (this) {
					// TODO: is KB an atomic data type? Can synchronized block be eliminated?
					filterResults.count = _kb.size();
					// publishResults casts values to List<ApplicationKnowledge>, so the KB must
					// also be usable as that list.
					filterResults.values = _kb;
				}
			} else {
				List<ApplicationKnowledge> lItems = new ArrayList<ApplicationKnowledge>();
				lFilteredItems = new ArrayList<ApplicationKnowledge>();

				synchronized (_lItems) {
					// _lItems is the same list handed to ArrayAdapter, so clear() and add() below
					// change it too. A tag filter therefore only searches the rows currently
					// shown. It is copied here, under the list's lock that publishResults holds
					// while it refills it, so the loop runs on a whole snapshot.
					lItems.addAll(_lItems);
				}
				
				// keep items tagged with the constraint
				for (int i = 0; i < lItems.size();i++) {
					ChatKnowledge cK = (ChatKnowledge)lItems.get(i);
					Set<String> tagSet = cK.getTagMapCopy().keySet();
					if (tagSet.contains(filterConstraint_)) {
						lFilteredItems.add(cK);
					}
				}
				
				filterResults.count = lFilteredItems.size();
				filterResults.values = lFilteredItems;
			}
			
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence filterConstraint_,
				FilterResults filterResults_) {
			// A count of 0 always empties the display, whatever values holds.
			if (filterResults_.count == 0) {
				clear();
				notifyDataSetChanged();
			} else {
				List<ApplicationKnowledge> lFilteredItems = (List<ApplicationKnowledge>)(filterResults_.values);
				synchronized (_lItems) {
					clear();
					for (int i = 0; i < lFilteredItems.size(); i++) {
						add(lFilteredItems.get(i));
					}
				}
				// add() may already notify when notify-on-change is on. This call covers the case
				// when it is off.
				notifyDataSetChanged();
			}
		}
		
	}
}
