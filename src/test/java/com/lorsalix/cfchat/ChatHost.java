/*
 * Drives the chat activity in 100 ms steps: each step sleeps that long in real time, then runs the
 * main looper's work for the same span. At one fixed step it may fill the message field,
 * long-press it and press send. Every step it compares the list's items with the previous step's
 * and prints the ones that appeared or left. At the end it sets Param.MaxTime to -1 and waits for
 * Engine.myThread.
 */
package com.lorsalix.cfchat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import cf.app.cfchat.ChatKnowledge;
import cf.common.Engine;
import cf.common.Param;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the chat app under Robolectric, its host here, as a user would for a while (not a test:
 * see README). System properties: cf.neighbors (host:port,...), cf.say (a message to type and
 * send after 3 s), cf.tag (true: long-press the field first, tagging the first word), cf.seconds.
 * It prints the rows of the chat list as they come and go, with the engine time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1200dp-mdpi")
public class ChatHost {

	@Test
	public void run() throws InterruptedException {
		Param.EnableBroadcast = false;
		Param.UserDefinedNeighbors = System.getProperty("cf.neighbors", "").split(",");
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView chatList = ((ChatListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment)).getListView();
		Set<ChatKnowledge> shown = new HashSet<ChatKnowledge>();
		// Ten steps per second of cf.seconds, so the default 90 gives 900 steps, about 90 s of
		// looper time; a missing or unparsable property falls back to 90.
		for (int tick = 0; tick < 10 * Integer.getInteger("cf.seconds", 90); tick++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the engine's clock is the looper's here
			// Tick 30 comes after 31 idles of 100 ms, about 3.1 s of looper time.
			if (tick == 30 && System.getProperty("cf.say") != null) {
				((ChatEditText) activity.findViewById(R.id.edit_msg)).setText(System.getProperty("cf.say"));
				// Boolean.getBoolean is true only for the text "true", in any case; the long-press
				// happens after setText, so it acts on the new text.
				if (Boolean.getBoolean("cf.tag")) activity.findViewById(R.id.edit_msg).performLongClick();
				activity.findViewById(R.id.send_button).performClick();
			}
			// Items are matched through HashSet, so through ChatKnowledge's equals and hashCode.
			Set<ChatKnowledge> now = new HashSet<ChatKnowledge>();
			for (int i = 0; i < chatList.getCount(); i++) now.add((ChatKnowledge) chatList.getItemAtPosition(i));
			for (ChatKnowledge cK : now)
				if (!shown.contains(cK)) System.out.println(Instant.now() + " engine time " + Engine.time() + ": shown \"" + cK.getMsg() + "\" tags " + cK.getTagMapCopy().keySet() + " from " + cK.creator() + ", expires at " + cK.expirationTime());
			for (ChatKnowledge cK : shown)
				if (!now.contains(cK)) System.out.println(Instant.now() + " engine time " + Engine.time() + ": gone \"" + cK.getMsg() + "\"");
			// The set is replaced, not merged, so an item that leaves and comes back is printed as
			// shown again.
			shown = now;
		}
		Param.MaxTime = -1;
		// join returns after 5 s even if the thread is still running.
		Engine.myThread.join(5000);
	}

}
