package com.lorsalix.cfchat;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cf.app.cfchat.ChatApp;
import cf.app.cfchat.ChatKnowledge;
import cf.app.cfchat.ChatRealEngine;
import cf.app.cfchat.ChatRealWorld;
import cf.app.cfchat.Gui;
import cf.app.cfchat.StringRange;
import cf.app.cfchat.Topic;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Gui for the chat engine. Engine callbacks can arrive off the UI thread, so every adapter change
 * is posted through runOnUiThread. The synchronized methods share the activity's monitor.
 */
public class ChatActivity extends FragmentActivity implements Gui, View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatActivity.class.getSimpleName();
    public static final long ilTagUndoLimitMs = 5000L;

    private WifiManager _wifiManager;
    private WifiManager.MulticastLock _multicastLock;
    private Map<String, StringRange> _editTextSRMap; // Tag ranges for the edit_text view.
    private Map<String, Integer> _tagCounts;
    private NotificationManager _notificationManager;
    private int _iTaggedChatColor;
    private int _iActivatedTopicColor;
    private int _iTopicBeepColor;
    private int _iNotSelfChatBgColor;

    /**
     * Two layers per TransitionDrawable: index 0 is the resting color and index 1 is the beep
     * color. Both arrays are shared by every transition built in updateChatKnowledge.
     */
    private final ColorDrawable[] _inactiveTopicBeepColorDrawables = new ColorDrawable[2];
    private final ColorDrawable[] _activeTopicBeepColorDrawables = new ColorDrawable[2];


    public int getTaggedChatColor() { return _iTaggedChatColor; }
    public int getActivatedTopicColor() { return _iActivatedTopicColor; }
    public int getTopicBeepColor() { return _iTopicBeepColor; }
    public int getNotSelfChatBgColor() { return _iNotSelfChatBgColor; }

    @Override
    public void onCreate(Bundle savedInstanceState_) {
        super.onCreate(savedInstanceState_);
        Log.i(TAG, ">.onCreate");

        // Initialize chat real engine.
        // Getting the application return the existing one if there is any going on right now.
        ChatApplication cA = (ChatApplication)getApplication();
        // The application object outlives this activity, so a non-null engine means an earlier
        // instance already started it, and it must not be started twice.
        ChatRealEngine applicationChatEngine = cA.getChatRealEngine();
        if(null == applicationChatEngine) {
            // New application, need to start up a chat real engine.
            final ChatRealEngine chatEngine = new ChatRealEngine(this);
            cA.setChatRealEngine(chatEngine);
            // The engine runs on its own thread, not the UI thread. When run returns the thread
            // ends, but the engine stays registered in the application, so later activities do not
            // start another. When it throws IOException, the error is logged and the engine
            // unregistered, so that the next activity starts a new one.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        chatEngine.run();
                    } catch (IOException e) {
                        Log.e(TAG, "chat engine stopped", e);
                        cA.setChatRealEngine(null);
                    }
                }
            }).start();
            // The fragments read the chat node and the knowledge base that the engine thread makes.
            chatEngine.awaitRealWorld();
        }
        else {
            // Restarting the activity within existing application, just need to change our gui pointer.
            ChatRealWorld.chatApp.setGui(this);
        }

        // Mild optimism about our wifi being turned on.
        _wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Created once per activity instance, acquired in onStart (and onRestart) and released in
        // onStop. The lock is not reference counted, so one release frees it however often it was
        // acquired.
        _multicastLock = _wifiManager.createMulticastLock(TAG);
        _multicastLock.setReferenceCounted(false);

        // Initialize edit text map for tags connection.
        _editTextSRMap = new HashMap<String, StringRange>();

        // Create the display stuff.
        setContentView(R.layout.main);
        ChatEditText editText = (ChatEditText)findViewById(R.id.edit_msg);
        editText.setImeActionLabel("Send", KeyEvent.KEYCODE_ENTER);
        editText.setOnClickListener(this);
        editText.setOnLongClickListener(this);
        Button sendButton = (Button)findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        // Save our color scheme.
        _iTaggedChatColor = Color.parseColor(getResources().getString(R.string.tagged_chat_color));
        _iActivatedTopicColor = Color.parseColor(getResources().getString(R.string.activated_topic_color));
        _iTopicBeepColor = Color.parseColor(getResources().getString(R.string.topic_beep_color));
        _iNotSelfChatBgColor = Color.parseColor(getResources().getString(R.string.notself_chat_bg_color));

        _inactiveTopicBeepColorDrawables[0] = new ColorDrawable(Color.BLACK);
        _inactiveTopicBeepColorDrawables[1] = new ColorDrawable(getTopicBeepColor());
        _activeTopicBeepColorDrawables[0] = new ColorDrawable(getActivatedTopicColor());
        _activeTopicBeepColorDrawables[1] = new ColorDrawable(getTopicBeepColor());

        Log.i(TAG, "<.onCreate");
    }



    // Tagging approach:
    // Maintain array of (word,startindex, endindex) that correspond to spanned text.
    // When user selects a word (with specific start index), if it corresponds to an entry within array:
    // remove entry. Otherwise, add entry. The spans are then rebuilt from the entries.

    // Stale entries (e.g. where a user has deleted an existing tag) are dropped by a bounds-check.
    public synchronized boolean onLongClick(View v_) {
        ChatEditText editText = (ChatEditText)findViewById(R.id.edit_msg);
        if(v_ == editText) {
            // This is 0 on API levels above 13. An offset at or past the end, which includes an
            // empty field, means no character was pressed, so the press is left unconsumed.
            int iCharOffset = editText.GetOffsetForLastDownPosition();
            // Built from the plain string, so earlier spans are gone. The loop below recreates
            // every span from the map.
            SpannableString text = new SpannableString(editText.getText().toString());
            String sText = text.toString();
            if(iCharOffset >= sText.length())
                return false;
            int iLIndex = iCharOffset; // Start left and right expanding windows.
            int iRIndex = iCharOffset; // RIndex inclusive.
            char curChar = sText.charAt(iCharOffset);
            if(!Character.isLetterOrDigit(curChar))
                return false;
            // Grow the inclusive right edge while the next character is a letter or digit; the
            // bound keeps iRIndex + 1 inside the string. In "hi there", a press at offset 4 gives
            // iLIndex 3, iRIndex 7, tag "there" and range [3, 8).
            while(iRIndex <= sText.length() - 2 && Character.isLetterOrDigit(sText.charAt(iRIndex + 1))) {
                iRIndex++;
            }
            while (iLIndex != 0 && Character.isLetterOrDigit(sText.charAt(iLIndex - 1))) {
                iLIndex--;
            }


            // Finally we have our word and our bounds. Toggle its entry in the map.
            String sTag = sText.substring(iLIndex, iRIndex+1);
            // Keys are lowercased and each key holds one range. Long-pressing the same word
            // anywhere, in any case, removes the existing tag instead of adding a second.
            sTag = sTag.toLowerCase();
            StringRange sR = new StringRange(iLIndex, iRIndex+1);
            if(_editTextSRMap.containsKey(sTag)) {
                // Already tagged, so selecting it again removes the tag.
                _editTextSRMap.remove(sTag);
            } else {
                _editTextSRMap.put(sTag, sR);
            }

            // Sync candidate map with reality.
            cleanSRMap(sText);

            // Set the span according to state of the map. We restrict ourselves to non-destructive
            // spans that preserve variation in the font.
            for(StringRange srValue : _editTextSRMap.values()) {
                // Ranges are half-open, matching setSpan's start and end.
                text.setSpan(new ForegroundColorSpan(getTaggedChatColor()), srValue.getLowerBound(),
                        srValue.getUpperBound(), 0);
            }
            editText.setText(text, TextView.BufferType.SPANNABLE);
            return true;
        }
        return false;
    }

    // Helper function to clean stringrange map keeping in sync with reality.
    public void cleanSRMap(String sText_) {
        // Removal goes through the iterator, because removing from the map directly inside this
        // loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, StringRange>> iter = _editTextSRMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, StringRange> entry = iter.next();
            String sKey = entry.getKey();
            StringRange srValue = entry.getValue();
            boolean bValidKey = true;
            int iL = srValue.getLowerBound();
            int iR = srValue.getUpperBound();
            // An entry is kept only if 0 <= lower < upper <= length and the lowercased text in
            // that range still equals the key. With "there" at [3, 8), the text "hi there" keeps
            // it, while "hi, there" reads " ther" and drops it.
            if(iL >= sText_.length() || iL < 0 || iR > sText_.length() || iR <= 0 || iL >= iR) {
                // Bounds clearly incompatible with the underlying string.
                bValidKey = false;
            } else {
                String sCur = sText_.substring(iL, iR);
                sCur = sCur.toLowerCase();
                if (!sCur.equals(sKey))
                    bValidKey = false;
            }
            if(!bValidKey)
                iter.remove();
        }

    }

    @Override
    public void onClick(View v_) {
        Button sendButton = (Button)findViewById(R.id.send_button);
        if(v_ == sendButton) {
            sendEditMsg();
            // sendEditMsg returns before clearing when the trimmed text is empty, so clearing here
            // also drops the tags in that case.
            _editTextSRMap.clear();
        }
    }

    /**
     * Takes the string text of the edit_msg field, makes it a chat knowledge item tagged with the
     * selected words and the active topics, and posts it.
     *
     * Should be only called from the UI thread.
     */
    public void sendEditMsg() {
        // Deduce all the tags from each span of the view.
        ChatApp cApp = ChatRealWorld.chatApp;
        TopicListFragment topicFrag = (TopicListFragment)getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment);
        Set<String> activeTags = topicFrag.getActiveTagsCopy();
        ChatEditText editText = (ChatEditText)findViewById(R.id.edit_msg);
        String sText = editText.getText().toString();
        // The tag ranges were taken on the text as typed: they are checked against it, then moved
        // back by the leading white space that trim drops.
        String sTyped = sText;
        sText = sText.trim();
        // The field is emptied even when nothing is sent.
        editText.setText("");
        if(sText.equals(""))
            return;
        cleanSRMap(sTyped);
        int iLead = sTyped.indexOf(sText);
        // Copied so that clearing _editTextSRMap below cannot alter the tags of the posted item.
        Map<String, StringRange> tagMap = new HashMap<String, StringRange>();
        for(Map.Entry<String, StringRange> entry : _editTextSRMap.entrySet())
            tagMap.put(entry.getKey(), new StringRange(entry.getValue().getLowerBound() - iLead, entry.getValue().getUpperBound() - iLead));
        // Active topics join as tags with the empty range [0, 0), which ties them to no text. A
        // selected word with the same key as an active topic is replaced by this entry.
        for(String sTag : activeTags)
            tagMap.put(sTag, new StringRange(0,0));
        ChatKnowledge cK = new ChatKnowledge(cApp, sText, tagMap, ChatApp.dDefaultExpirationTimeS);
        _editTextSRMap.clear();
        cApp.postKnowledge(cK);
    }

    // Helper function to minimize boilerplate.
    public void notifyChatDataSetChanged() {
        // Engine callbacks can come from any thread, and adapter notifications must run on the UI
        // thread. The fragment is looked up when the runnable runs and may be absent by then.
        runOnUiThread(new Runnable() {
            public void run() {
                ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
                if(null != chatFrag)
                    ((ArrayAdapter)chatFrag.getListAdapter()).notifyDataSetChanged();
            }
        });

    }

    // Helper function to minimize boilerplate.
    public void notifyTopicDataSetChanged() {
        runOnUiThread(new Runnable() {
            public void run() {
                TopicListFragment topicFrag = (TopicListFragment)getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment);
                if(null != topicFrag)
                    ((ArrayAdapter)topicFrag.getListAdapter()).notifyDataSetChanged();
            }
        });

    }

    @Override
    public synchronized void updateChatKnowledge(final ChatKnowledge cK_) {
        // Does nothing unless both fragments exist. Locks are taken in the order activity, then
        // topic fragment; any code that locks both must use the same order to avoid deadlock.
        final ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        TopicListFragment topicFrag = (TopicListFragment)this.getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment);

        if(null != topicFrag && null != chatFrag) {
            ListView topicGallery = topicFrag.getListView();
            TopicListAdapter topicListAdapter = (TopicListAdapter) topicFrag.getListAdapter();
            final ChatKnowledgeListAdapter chatListAdapter = (ChatKnowledgeListAdapter) chatFrag.getListAdapter();

            synchronized (topicFrag) {
                Map<String, StringRange> tagMap = cK_.getTagMapCopy();
                Set<String> topicTags = tagMap.keySet();
                Set<String> activeTags = topicFrag.getActiveTagsCopy();

                // Should add to chat UI iff we are own creator or we are in topic tags and active tags.
                boolean bMatches = false;
                if(!cK_.creator().equals(ChatRealWorld.chatNode.name())) {
                    // Anything matches if there are no active tags.
                    if (activeTags.size() == 0)
                        bMatches = true;
                    for (String tag : topicTags) {
                        if (activeTags.contains(tag)) {
                            bMatches = true;
                            break;
                        }
                    }
                    if (bMatches) {
                        // The add runs later on the UI thread, so the item reaches the list after
                        // this method has returned.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                chatListAdapter.add(cK_);
                                chatListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // We created this element so it is always appropriate for our view.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            chatListAdapter.add(cK_);
                            chatListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Look up the visible topic items matching the knowledge tags and beep them
                // with a drawable according to their active state.
                int iFirstVisiblePosition = topicGallery.getFirstVisiblePosition();
                int iLastVisiblePosition = topicGallery.getLastVisiblePosition();
                for(String s : topicTags) {
                    for(int i = iFirstVisiblePosition; i <= iLastVisiblePosition; i++) {
                        Topic t = topicListAdapter.getItem(i);
                        String sTopic = t.getTopic();
                        if(s.equals(sTopic)) {
                            final TextView tv = (TextView)topicGallery.getChildAt(i - iFirstVisiblePosition);
                            if(null != tv) {
                                TransitionDrawable transDrawable = null;
                                // Topics in any other state leave transDrawable null.
                                if(t.getActiveState() == Topic.ActiveState.INACTIVE) {
                                    transDrawable = new TransitionDrawable(_inactiveTopicBeepColorDrawables);
                                } else if(t.getActiveState() == Topic.ActiveState.ACTIVE){
                                    transDrawable = new TransitionDrawable(_activeTopicBeepColorDrawables);
                                }
                                final int iLeftPadding = tv.getPaddingLeft();
                                final int iTopPadding = tv.getPaddingTop();
                                final int iRightPadding = tv.getPaddingRight();
                                final int iBottomPadding = tv.getPaddingBottom();
                                final TransitionDrawable beep = transDrawable;
                                // Setting a background resets the paddings, so they are restored.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        tv.setBackground(beep);
                                        tv.setPadding(iLeftPadding, iTopPadding, iRightPadding, iBottomPadding);
                                        beep.startTransition(500);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void expireChatKnowledge(ChatKnowledge cK_) {
        final ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        final TopicListFragment topicFrag = (TopicListFragment)this.getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment);
        if(null != chatFrag && null != topicFrag) {
            removeChatKnowledgeFromDisplay(cK_);
        }
    }
    /**
     * Only re-renders the list; the item stays until removeChatKnowledgeFromDisplay removes it.
     */
    @Override synchronized public void expiringChatKnowledge(ChatKnowledge cK_) {
        ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        if(chatFrag != null) {
            final ChatKnowledgeListAdapter chatListAdapter = (ChatKnowledgeListAdapter)chatFrag.getListAdapter();
            runOnUiThread(new Runnable() {
                public void run() {
                    chatListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override synchronized public void removeChatKnowledgeFromDisplay(final ChatKnowledge cK_) {
        ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);

        final ChatKnowledgeListAdapter chatListAdapter = (ChatKnowledgeListAdapter)chatFrag.getListAdapter();
        // Membership is checked on the calling thread, while the removal runs later on the UI
        // thread.
        if(chatListAdapter.getItems().contains(cK_)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    chatListAdapter.remove(cK_);
                    chatListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void refreshChatDisplay() {
        notifyChatDataSetChanged();
    }

    @Override
    public void refreshTopicDisplay() {
        notifyTopicDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, ">.onStart");

        // Get us some multicasting.
        Log.i(TAG, "onStart: acquiring multicast lock: " + _multicastLock);
        // Paired with the release in onStop.
        _multicastLock.acquire();
        Log.i(TAG, "onStart: lock acquired multicast lock " + _multicastLock + " held - " + _multicastLock.isHeld());
        Log.i(TAG, "<.onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        final ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        final ChatKnowledgeListAdapter chatListAdapter = (ChatKnowledgeListAdapter)chatFrag.getListAdapter();

        Log.i(TAG, ">.onRestart");

        if(!_multicastLock.isHeld()) {
            Log.i(TAG, "onRestart: reacquiring multicast lock");
            // Just accept the re-render.
            chatListAdapter.notifyDataSetChanged();
            _multicastLock.acquire();
        }
        Log.i(TAG, "<.onRestart");

    }

    protected void onResume() {
        super.onResume();

        Log.i(TAG, ">.onResume");
        final ChatListFragment chatFrag = (ChatListFragment)getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment);
        final ChatKnowledgeListAdapter chatListAdapter = (ChatKnowledgeListAdapter)chatFrag.getListAdapter();

        chatListAdapter.notifyDataSetChanged();
        Log.i(TAG, "<.onResume");
    }

    protected void onPause() {
        super.onPause();
        Log.i(TAG, ">.onPause");
        Log.i(TAG, "<.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, ">.onStop");
        
        Log.i(TAG, "onStop: releasing multicast lock");
        // Releases the lock whatever the number of acquires since onStart.
        _multicastLock.release();
        Log.i(TAG, "<.onStop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, ">.onDestroy");
        Log.i(TAG, "<.onDestroy");

    }

}
