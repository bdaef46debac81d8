/*
 * Keeps the chat engine across activity restarts; the chat activity starts and registers an engine
 * only when the getter returns null.
 */
package com.lorsalix.cfchat;

import android.app.Application;

import cf.app.cfchat.ChatRealEngine;

public class ChatApplication extends Application {
    private ChatRealEngine _chatEngine;

    public ChatRealEngine getChatRealEngine() { return _chatEngine; }
    public void setChatRealEngine(ChatRealEngine chatEngine_) { _chatEngine = chatEngine_; }
    @Override
    public void onCreate() {
        super.onCreate();
        // Null here makes the first activity create one.
        _chatEngine = null;
    }

}
