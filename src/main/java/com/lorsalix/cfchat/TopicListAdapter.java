/*
 * Shows topics as rows, using the active or inactive row layout, and gives active rows the
 * activity's activated-topic colour. addTopic and removeTopic match topics by their text alone, so
 * topics added only through addTopic never share text.
 */
package com.lorsalix.cfchat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cf.app.cfchat.Topic;

import java.util.List;

public class TopicListAdapter extends ArrayAdapter<Topic> {
	private static final String TAG = TopicListAdapter.class.getSimpleName();	
	
	public TopicListAdapter(Context context_,
			int textViewResourceId_,
			List<Topic> list_) {
		super(context_, textViewResourceId_, list_);
	}

	@Override
	public View getView(int iPos_, View convertView_, ViewGroup parent_) {
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		Topic topic = this.getItem(iPos_);
		Topic.ActiveState activeState = topic.getActiveState();
		TextView textV = null;
		// The context must be a ChatActivity, which supplies the colour for active rows.
		ChatActivity activity = (ChatActivity) getContext();
		
		if (activeState == Topic.ActiveState.ACTIVE) {
			textV = (TextView)inflater.inflate(R.layout.topic_row_active, parent_, false);
			textV.setBackgroundColor(activity.getActivatedTopicColor());
		} else if (activeState == Topic.ActiveState.INACTIVE) {
			textV = (TextView)inflater.inflate(R.layout.topic_row_inactive, parent_, false);
		}
		
		textV.setText(topic.getTopic());
		return textV;
	}
	
	/**
	 * Synchronized on the adapter, so a lookup and its add cannot interleave with another addTopic
	 * or removeTopic. Fields other than the text, such as the filter type, are ignored, and a
	 * duplicate is dropped silently.
	 */
	synchronized public void addTopic(Topic topic_) {
		boolean bContains=false;
		
		for (int i = 0; i < this.getCount(); i++) {
			Topic t = this.getItem(i);
			if (topic_.getTopic().equals(t.getTopic())) {
				bContains = true;
				break;
			}
		}
		
		if (!bContains) {
			add(topic_);
		}
	}
	
	/**
	 * Removes only the first topic whose text matches, and does nothing when none does.
	 */
	synchronized public void removeTopic(Topic topic_) {
		for (int i = 0; i < this.getCount(); i++) {
			Topic t = this.getItem(i);
			if (topic_.getTopic().equals(t.getTopic())) {
				this.remove(t);
				break;
			}
		}
	}
}
