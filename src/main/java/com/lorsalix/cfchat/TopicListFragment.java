/*
 * Shows a list of topics, led by an "All" entry, and uses taps on them to filter the chat list
 * held by a sibling fragment. onActivityCreated builds the topic list, the active-tag set and the
 * swipe detector, and wires the list view to them, so it must run before any click handler. A tap
 * toggles a topic and adds or removes its text from the active tags, while a right-to-left swipe
 * removes any topic except "All". Both paths end by asking ChatActivity to refresh the topic list.
 */
package com.lorsalix.cfchat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cf.app.cfchat.Topic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicListFragment extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = TopicListFragment.class.getSimpleName();

    private List<Topic> _topics;
    private Set<String> _activeTags;

    private SwipeDetector _swipeDetector;

    /**
     * Return copy of the active tags set
     *
     * @return a copy of the active tags set
     */
    synchronized public Set<String> getActiveTagsCopy() {
        // Returns a fresh set, so a caller can keep or change the result without touching the live
        // set the click handlers update.
        return new HashSet<>(_activeTags);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _topics = new ArrayList<>();
        // Add an "All" tag to the top
        _topics.add(new Topic("*", Topic.FilterType.ALL));

        _activeTags = new HashSet<>();
        _swipeDetector = new SwipeDetector();

        Activity activity = getActivity();
        if (activity != null) {
            TopicListAdapter tListAdapter = new TopicListAdapter(activity, R.layout.topic_row_inactive, _topics);
            // Adding or removing topics does not refresh the list by itself; the refresh comes
            // from the activity's notifyTopicDataSetChanged call at the end of each click path.
            tListAdapter.setNotifyOnChange(false);
            setListAdapter(tListAdapter);
        }

        ListView lv = getListView();
        // The detector sees the touch gesture before the click callbacks run, so onItemClick can
        // ask it whether the press was a swipe.
        lv.setOnTouchListener(_swipeDetector);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicListAdapter tListAdapter = (TopicListAdapter) getListAdapter();
        Topic topic = tListAdapter.getItem(position);
        String sTopic = topic.getTopic();
        Log.i(TAG, "onItemClick: " + sTopic);

        ChatActivity activity = (ChatActivity) getActivity();
        ChatListFragment chatFrag = (ChatListFragment) (activity.getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment));
        ChatKnowledgeListAdapter chatKnowledgeListAdapter = (ChatKnowledgeListAdapter) chatFrag.getListAdapter();

        if (_swipeDetector.swipeDetected()) {
            SwipeDetector.Action action = _swipeDetector.getAction();

            // Only a right-to-left swipe removes a topic, and the "All" entry can never be swiped
            // away.
            if (action == SwipeDetector.Action.RL && topic.getFilterType() != Topic.FilterType.ALL) {
                // UI
                tListAdapter.removeTopic(topic);
                // Reset the filter if the removed topic was active
                if (topic.getActiveState() == Topic.ActiveState.ACTIVE) {
                    // An empty filter string shows every chat item again, and every remaining
                    // topic is marked inactive so the list matches the cleared tag set.
                    chatKnowledgeListAdapter.getFilter().filter("");
                    for (int i =0; i< _topics.size(); i++) {
                        _topics.get(i).setActiveState(Topic.ActiveState.INACTIVE);
                    }
                    _activeTags.clear();
                }

                activity.notifyTopicDataSetChanged();
            }
        }
        else {
            // The return value tells whether the topic is now active after the toggle.
            boolean bActivated = topic.toggleActiveState();

            // See if it is the 'All' topic
            if (topic.getFilterType() == Topic.FilterType.ALL) {
                // Tapping "All" resets everything, including the "All" entry itself, which ends up
                // inactive after its own toggle.
                chatKnowledgeListAdapter.getFilter().filter("");
                for (int i =0; i< _topics.size(); i++) {
                    _topics.get(i).setActiveState(Topic.ActiveState.INACTIVE);
                }
                _activeTags.clear();
            } else {
                if (bActivated) {
                    _activeTags.add(sTopic);
                    // The filter uses only the tapped topic's text, not the other active tags.
                    chatKnowledgeListAdapter.getFilter().filter(sTopic);
                } else {
                    _activeTags.remove(sTopic);
                    // While other tags stay active, the current filter is left unchanged; it
                    // resets only when the last tag is removed.
                    if (_activeTags.size() == 0) {
                        chatKnowledgeListAdapter.getFilter().filter("");
                    }
                }
            }
            activity.notifyTopicDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean bRet = false;
        // Returning true consumes the long press during a swipe, so the gesture is not also
        // handled as a long click.
        if (_swipeDetector.swipeDetected()){
            Log.i(TAG, "LongClick Swipe detected!");
            bRet = true;
        }

        return bRet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.topic_layout, container, false);
    }
}
