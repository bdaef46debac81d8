/*
 * Drives ChatActivity under Robolectric while the chat engine and node threads run for real, and
 * checks what the lists and the edit field show. settle() alternates real sleeps with idling the
 * main looper, so that work the background threads hand to the UI thread gets done; until()
 * repeats it while a condition is false. Messages from other engines are injected by arrive(),
 * which queues a CheckIncomingKnowledgeEvent as the network receiver would. Engine.fixTime() jumps
 * the engine clock forward to reach lifetimes, and stop() ends the engine through Param.MaxTime
 * before the next test.
 */
package com.lorsalix.cfchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cf.app.cfchat.ChatApp;
import cf.app.cfchat.ChatKnowledge;
import cf.app.cfchat.ChatRealWorld;
import cf.app.cfchat.StringRange;
import cf.app.cfchat.Topic;
import cf.common.Engine;
import cf.common.KnowledgeBase;
import cf.common.Param;
import cf.real.CheckIncomingKnowledgeEvent;
import cf.real.RealEngine;
import cf.real.RealWorld;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The chat app driven through its views, with its engine thread running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1200dp-mdpi")
public class ChatActivityTest {

	ActivityController<ChatActivity> controller;
	ChatActivity activity;

	@Before
	public void start() {
		// Broadcast is turned off before setup() builds the activity and runs it up to resumed.
		Param.EnableBroadcast = false;
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		activity = controller.get();
		settle();
	}

	@After
	public void stop() throws InterruptedException {
		// A MaxTime already passed ends the engine loop; the join waits at most 5 s for
		// Engine.myThread.
		Param.MaxTime = -1;
		Engine.myThread.join(5000);
	}

	/** lets the engine and node threads and the list filter work, and runs what they hand to the UI thread */
	void settle() {
		// Eight rounds of a 40 ms real sleep and 100 ms of looper time: each call moves the main
		// looper's clock on by 800 ms.
		for (int i = 0; i < 8; i++) {
			try { Thread.sleep(40); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** settles until the condition holds (engine times are real: node threads check their queues every 0.1 s) */
	void until(String what, BooleanSupplier condition) {
		// At most 20 settles, which is 16 s of looper time and 6.4 s of real sleep, before the
		// last check.
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) settle();
		assertTrue(what, condition.getAsBoolean());
	}

	ListView chatList() { return ((ChatListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_list_fragment)).getListView(); }
	ListView topicList() { return ((TopicListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.topic_list_fragment)).getListView(); }
	ChatKnowledgeListAdapter chatAdapter() { return (ChatKnowledgeListAdapter) chatList().getAdapter(); }
	TopicListAdapter topicAdapter() { return (TopicListAdapter) topicList().getAdapter(); }
	ChatEditText editMsg() { return (ChatEditText) activity.findViewById(R.id.edit_msg); }

	/** the rows as shown, top (newest) first */
	String shownRows() {
		StringBuilder b = new StringBuilder();
		// Only laid-out children are read, so the text is what the screen draws, in list order.
		for (int i = 0; i < chatList().getChildCount(); i++) b.append(((TextView) chatList().getChildAt(i)).getText()).append('|');
		return b.toString();
	}

	String shownTopics() {
		StringBuilder b = new StringBuilder();
		// Topics are read from the adapter, not from the drawn rows, so every topic counts.
		for (int i = 0; i < topicAdapter().getCount(); i++) b.append(topicAdapter().getItem(i).getTopic()).append('|');
		return b.toString();
	}

	void send(String text) {
		editMsg().setText(text);
		activity.findViewById(R.id.send_button).performClick();
		settle();
	}

	void click(ListView list, int pos) {
		// The position doubles as the item id.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		settle();
	}

	boolean longClick(ListView list, int pos) {
		// Calls the long-click listener directly and returns whether it consumed the press.
		boolean r = list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
		settle();
		return r;
	}

	/** a horizontal touch swipe over a row: the list makes a click of it */
	void swipe(ListView list, int pos, float fromX, float toX) {
		View row = list.getChildAt(pos);
		// The row's vertical middle, so all three events stay on that row with no vertical travel.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down at fromX, a move halfway, and up at toX, 50 ms apart. SwipeDetector needs more than
		// 100 px, so 80 to 20 is a tap and 20 to 180 is a left-to-right swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	/** a message from another engine, arriving as the network receiver hands it on */
	ChatKnowledge arrive(String msg, String... tags) {
		Map<String, StringRange> tagMap = new HashMap<String, StringRange>();
		// Each tag gets the empty range [0,0).
		for (String tag : tags) tagMap.put(tag, new StringRange(0, 0));
		// Created by "peer" with a 60 s lifetime, before the settle, so its creation time lies
		// before its arrival.
		ChatKnowledge cK = new ChatKnowledge("peer", msg, tagMap, 60.0);
		settle(); // in transit: under Robolectric the engine's clock is the looper's, which settle moves on
		KnowledgeBase kb = new KnowledgeBase();
		kb.add(cK);
		// Delay 0 on the app node's real world, carrying a knowledge base that holds only the new
		// message.
		CheckIncomingKnowledgeEvent received = new CheckIncomingKnowledgeEvent(0.0, (RealWorld) ChatRealWorld.chatNode.world, kb);
		RealEngine.add(received);
		// Waits until the engine has run the event, then settles again so that the UI shows its
		// effect.
		until("handled", received::triggered);
		settle();
		return cK;
	}

	int textColorOf(int layoutId) {
		// Inflating the row layout alone gives the reference colour that a shown row must match.
		return ((TextView) activity.getLayoutInflater().inflate(layoutId, null)).getCurrentTextColor();
	}

	ChatKnowledge shownKnowledge(String msg) {
		// The adapter holds only messages that pass the topic filter, so a hidden message gives
		// null.
		for (int i = 0; i < chatAdapter().getCount(); i++)
			if (((ChatKnowledge) chatAdapter().getItem(i)).getMsg().equals(msg)) return (ChatKnowledge) chatAdapter().getItem(i);
		return null;
	}

	@Test
	public void startShowsTheScreenAndARestartReusesTheEngine() {
		// A new screen lists only the "*" topic and no messages.
		assertEquals("*|", shownTopics());
		assertEquals(1, topicList().getChildCount());
		assertEquals(0, chatAdapter().getCount());
		assertNotNull(editMsg());
		assertEquals("Send", ((TextView) activity.findViewById(R.id.send_button)).getText().toString());
		Object engine = ((ChatApplication) activity.getApplication()).getChatRealEngine();
		ChatApp app = ChatRealWorld.chatApp;
		assertNotNull(engine);
		send("before restart");
		// recreate() builds a new activity, while the engine held by ChatApplication and the
		// static chatApp stay the same.
		controller.recreate();
		activity = controller.get();
		settle();
		assertSame(engine, ((ChatApplication) activity.getApplication()).getChatRealEngine());
		assertSame(app, ChatRealWorld.chatApp);
		// The new list is filled from the knowledge base, so the message sent before the restart
		// shows again.
		until("the knowledge base shown", () -> shownRows().equals("before restart|"));
		send("after restart");
		// Newest first: the later message sits on top.
		assertEquals("after restart|before restart|", shownRows());
	}
	@Test
	public void theMulticastLockIsHeldOnlyWhileTheScreenIsStarted() {
		// The lock is read by reflection from the private _multicastLock field.
		WifiManager.MulticastLock lock = ReflectionHelpers.getField(activity, "_multicastLock");
		assertTrue(lock.isHeld());
		// Stopping releases the lock and restarting takes it again, checked twice over.
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.restart().resume();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
	}

	@Test
	public void sendShowsAnOwnRowAndEmptiesTheField() {
		// Blank text sends nothing.
		send("  ");
		assertEquals(0, chatAdapter().getCount());
		send("hello world");
		assertEquals("hello world|", shownRows());
		assertEquals("", editMsg().getText().toString());
		TextView row = (TextView) chatList().getChildAt(0);
		assertEquals(textColorOf(R.layout.chat_row_self), row.getCurrentTextColor());
		// Own rows keep the layout's background, while others' rows get a ColorDrawable, as
		// othersMessagesUseTheNotSelfRow checks.
		assertFalse(row.getBackground() instanceof ColorDrawable);
		assertTrue(ChatRealWorld.chatApp.kb().contains(shownKnowledge("hello world")));
	}

	@Test
	public void longPressOnTheFieldTogglesATagThatGoesWithTheMessage() {
		editMsg().setText("Storm warning");
		// The long press tags the word "Storm": one coloured span over [0,5).
		assertTrue(editMsg().performLongClick());
		Spanned text = editMsg().getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(activity.getTaggedChatColor(), spans[0].getForegroundColor());
		assertEquals(5, text.getSpanEnd(spans[0]));
		editMsg().performLongClick(); // untags
		assertEquals(0, editMsg().getText().getSpans(0, 13, ForegroundColorSpan.class).length);
		// Tagged a third time and sent, the message carries "storm", lower-cased, over [0,5).
		editMsg().performLongClick();
		activity.findViewById(R.id.send_button).performClick();
		settle();
		assertEquals(Collections.singletonMap("storm", new StringRange(0, 5)), shownKnowledge("Storm warning").getTagMapCopy());
	}

	@Test
	public void tagsThatNoLongerMatchTheTextAreDropped() {
		editMsg().setText("rain today");
		editMsg().performLongClick();
		send("train today"); // the range [0,4) now reads "trai"
		assertTrue(shownKnowledge("train today").getTagMapCopy().isEmpty());
		editMsg().setText("");
		assertFalse(editMsg().performLongClick()); // nothing under the press
	}

	@Test
	public void longPressOnARowTagsItsWordAndASecondOneUndoesIt() {
		send("Alpha beta");
		// The long press tags the row's word "Alpha" as "alpha" over [0,5), adds the topic and
		// counts it once in the histogram.
		assertTrue(longClick(chatList(), 0));
		ChatKnowledge cK = shownKnowledge("Alpha beta");
		assertEquals(new StringRange(0, 5), cK.getTagMapCopy().get("alpha"));
		assertEquals("*|alpha|", shownTopics());
		Spanned text = (Spanned) ((TextView) chatList().getChildAt(0)).getText();
		assertEquals(activity.getTaggedChatColor(), text.getSpans(0, 5, ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(Integer.valueOf(1), ChatRealWorld.chatApp.getTagHistogram().get("alpha"));
		// A second press undoes all three; the histogram keeps "alpha" at 0 rather than dropping
		// it.
		longClick(chatList(), 0);
		assertTrue(cK.getTagMapCopy().isEmpty());
		assertEquals("*|", shownTopics());
		assertEquals(Integer.valueOf(0), ChatRealWorld.chatApp.getTagHistogram().get("alpha"));
	}

	@Test
	public void tappingATopicFiltersTheMessagesAndActiveTopicsTagNewOnes() {
		send("alpha one");
		send("beta two");
		// Rows are newest first, so "alpha one" is row 1, below "beta two".
		longClick(chatList(), 1); // tags "alpha"
		// Tapping topic 1, "alpha", makes it active, and the list then shows only messages tagged
		// with it.
		click(topicList(), 1);
		assertEquals(Topic.ActiveState.ACTIVE, topicAdapter().getItem(1).getActiveState());
		until("filtered", () -> shownRows().equals("alpha one|"));
		send("gamma");
		// A message sent while "alpha" is active gets that tag with the empty range [0,0).
		assertEquals(new StringRange(0, 0), shownKnowledge("gamma").getTagMapCopy().get("alpha"));
		arrive("off topic", "sport");
		// Arrivals are filtered too: one tagged "sport" stays hidden, and one tagged "alpha"
		// shows.
		assertNull(shownKnowledge("off topic"));
		arrive("on topic", "alpha");
		assertNotNull(shownKnowledge("on topic"));
		click(topicList(), 1); // inactive again: all are shown
		// Five in all: alpha one, beta two, gamma, off topic and on topic.
		until("all", () -> chatAdapter().getCount() == 5);
		click(topicList(), 1);
		// Three carry "alpha": alpha one, gamma and on topic.
		until("filtered", () -> chatAdapter().getCount() == 3);
		click(topicList(), 0); // "*"
		until("all", () -> chatAdapter().getCount() == 5);
		// Tapping "*" shows everything and leaves "alpha" inactive, so a "sport" arrival shows
		// again.
		assertEquals(Topic.ActiveState.INACTIVE, topicAdapter().getItem(1).getActiveState());
		arrive("any topic", "sport");
		assertNotNull(shownKnowledge("any topic"));
	}

	@Test
	public void aRightToLeftSwipeRemovesATopicButNeverAll() {
		send("alpha");
		longClick(chatList(), 0);
		swipe(topicList(), 1, 80, 20); // too short for a swipe: a tap
		// That tap made "alpha" active, which is why its removal matters for the message sent
		// later.
		assertEquals(Topic.ActiveState.ACTIVE, topicAdapter().getItem(1).getActiveState());
		swipe(topicList(), 1, 20, 180); // left to right
		assertEquals("*|alpha|", shownTopics());
		// 180 to 20 is -160 px, right to left, so the topic goes.
		swipe(topicList(), 1, 180, 20);
		assertEquals("*|", shownTopics());
		send("after"); // the removed topic no longer tags new messages
		assertTrue(shownKnowledge("after").getTagMapCopy().isEmpty());
		// The same swipe on "*" leaves it in place.
		swipe(topicList(), 0, 180, 20);
		assertEquals("*|", shownTopics());
	}

	@Test
	public void aTapRenewsAnEndingMessageAndASwipeDeletesOne() {
		send("keep me");
		send("drop me");
		ChatKnowledge keep = shownKnowledge("keep me");
		click(chatList(), 1); // 60 s left: not renewed
		assertSame(keep, shownKnowledge("keep me"));
		// 25 s on, 35 s are left, and the same tap replaces the item with a renewed one that ends
		// about 60 s from now, to within 1 s.
		Engine.fixTime(25);
		click(chatList(), 1);
		until("renewed", () -> shownKnowledge("keep me") != keep);
		assertEquals(Engine.time() + 60, shownKnowledge("keep me").expirationTime(), 1);
		// The renewed item is newer, so it now heads the list.
		assertEquals("keep me|drop me|", shownRows());
		// A 280 px left-to-right swipe on "drop me" deletes it from the display and from the app's
		// knowledge base.
		swipe(chatList(), 1, 20, 300);
		until("deleted", () -> shownRows().equals("keep me|"));
		assertFalse(ChatApp._appKB.toString().contains("drop me"));
	}

	@Test
	public void aMessageIsDrawnExpiringInItsLast20sThenLeaves() {
		send("short lived");
		// 41 s into a 60 s lifetime, 19 s are left: that is inside the last 20 s, so the row takes
		// the expiring layout's colour.
		Engine.fixTime(41);
		until("expiring row", () -> textColorOf(R.layout.chat_row_expiring) == ((TextView) chatList().getChildAt(0)).getCurrentTextColor());
		// 20 s more make 61 s, past the end, so the row and the stored item both go.
		Engine.fixTime(20);
		until("gone", () -> chatAdapter().getCount() == 0);
		assertTrue(ChatRealWorld.chatApp.kb().isEmpty());
	}

	@Test
	public void othersMessagesUseTheNotSelfRow() {
		arrive("from afar");
		TextView row = (TextView) chatList().getChildAt(0);
		assertEquals("from afar", row.getText().toString());
		assertEquals(textColorOf(R.layout.chat_row_notself), row.getCurrentTextColor());
		// Others' rows get the not-self text colour and a plain colour background.
		assertEquals(activity.getNotSelfChatBgColor(), ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void theSameMessageWithOtherTagsIsRecombinedIntoOne() {
		// Two copies of "news" tagged {a,b} and {b,c} merge into one row holding a, b and c.
		arrive("news", "a", "b");
		arrive("news", "b", "c");
		assertEquals("news|", shownRows());
		ChatKnowledge cK = shownKnowledge("news");
		assertEquals(3, cK.getTagMapCopy().size());
		// The merged item is credited to this engine's own id, and the store keeps only that item.
		assertEquals(ChatRealWorld.sSelfID, cK.creator());
		assertEquals(1, ChatRealWorld.chatApp.kb().size());
	}

	@Test
	public void every20sTransmissionProbabilitiesFollowTheTagHistogram() {
		arrive("news today");
		arrive("sport today");
		// The rows then read mine, sport today, news today, so row 2 is the others' "news today".
		send("mine");
		longClick(chatList(), 2); // tags "news" in the others' message
		// Jumping 20 s brings on the recomputation.
		Engine.fixTime(20);
		until("recomputed", () -> shownKnowledge("news today").transmissionProbability == 1.0);
		// The tagged topic gives probability 1, the untagged message the minimum, and the own
		// message ChatApp.dSelfTransmitProb.
		assertEquals(1.0, shownKnowledge("news today").transmissionProbability, 0);
		assertEquals(ChatApp.dMinTransmitProb, shownKnowledge("sport today").transmissionProbability, 0);
		assertEquals(ChatApp.dSelfTransmitProb, shownKnowledge("mine").transmissionProbability, 0);
	}

	@Test
	public void anArrivingMessageBeepsTheVisibleTopicsItIsTaggedWith() {
		send("alpha");
		longClick(chatList(), 0);
		View topicRow = topicList().getChildAt(1);
		// The padding is noted because the beep changes the row's background and must leave the
		// padding as it was.
		int padding = topicRow.getPaddingLeft();
		arrive("more alpha", "alpha");
		// The row is read again, since the list may have rebuilt it.
		topicRow = topicList().getChildAt(1);
		assertTrue(topicRow.getBackground() instanceof TransitionDrawable);
		assertEquals(padding, topicRow.getPaddingLeft());
		// The "*" row, which matches no tag, is not beeped.
		assertFalse(topicList().getChildAt(0).getBackground() instanceof TransitionDrawable);
	}
}
