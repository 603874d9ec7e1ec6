/*
 * Robolectric tests of the Inbox screen over five stored messages: two plain live ones, one read,
 * one deleted and two with expiry dates a day either side of now. Rows are read through the
 * CursorAdapter that the list's HeaderViewListAdapter wraps. Adapter positions therefore exclude
 * the header, while list positions include it. Steps that reload the list call settle first, and
 * asynchronous results are polled through TestHost.await.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.melrerel.widgets.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InboxTest {

	private Inbox inbox;
	private PullToRefreshListView list;
	private CursorAdapter adapter;

	@Before
	public void openInbox() throws Exception {
		TestHost.startAppAndAwaitReady();
		// Each test starts from only the five messages stored below.
		MelrerelManager.getHelper().getMessageDao().deleteBuilder().delete();
		TestHost.storeMessage(9001, "One", false, false, null);
		TestHost.storeMessage(9002, "Two", true, false, null);
		TestHost.storeMessage(9003, "Deleted", false, true, null);
		// Expiry is one day (86400000 ms) before or after now; the expired message must be hidden
		// and the other shown.
		TestHost.storeMessage(9004, "Expired", false, false, new Date(new Date().getTime() - 86400000L));
		TestHost.storeMessage(9005, "Five", false, false, new Date(new Date().getTime() + 86400000L));

		inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		list = (PullToRefreshListView) inbox.findViewById(MelrerelManager.getResourceId("inbox_list"));
		adapter = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The list counts as loaded once its cursor holds 9005, the row the first test expects at
		// the top.
		TestHost.await(() -> ids().contains(9005L));
	}

	private List<Long> ids() {
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = adapter.getCursor();
		// A null or closed cursor gives an empty list, which lets await keep polling while the
		// loader swaps cursors.
		for (int i = 0; cursor != null && !cursor.isClosed() && i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
		}
		return ids;
	}

	/**
	 * Waits until the updates that the screen started have reached it and its list's loader has
	 * no load under way. support-v4's restartLoader loses a reload that comes while a load's result
	 * is on its way to the main thread, so a step that reloads the list waits for this first.
	 */
	private void settle() throws Exception {
		TestHost.drainAsyncTasks();
		shadowOf(Looper.getMainLooper()).idle();
		// mTask and mCancellingTask hold the loader's running and cancelling loads; both null
		// means no load is under way.
		Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
		Field cancelling = AsyncTaskLoader.class.getDeclaredField("mCancellingTask");
		task.setAccessible(true);
		cancelling.setAccessible(true);
		TestHost.await(() -> {
			// Loader id 0 is taken to be the inbox list's loader.
			Object loader = inbox.getSupportLoaderManager().getLoader(0);
			return task.get(loader) == null && cancelling.get(loader) == null;
		});
	}

	private View row(int position) {
		// Builds a new row view for that adapter position, which does not count the header.
		return adapter.getView(position, null, list);
	}

	private TextView title(View row) {
		return (TextView) row.findViewById(MelrerelManager.getResourceId("inbox_message_title"));
	}

	private static boolean bold(TextView text) {
		Typeface typeface = text.getTypeface();
		// A title counts as bold through either a bold typeface or fake-bold paint.
		return (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) || text.getPaint().isFakeBoldText();
	}

	@Test
	public void showsTheLiveMessagesNewestFirstWithTheConfiguredTitleAndButtons() {
		// The expected order is 9005, 9002, 9001, with deleted 9003 and expired 9004 absent. Only
		// the unread 9005 title is bold.
		assertEquals(9005L, (long) ids().get(0));
		assertEquals(9002L, (long) ids().get(1));
		assertEquals(9001L, (long) ids().get(2));
		assertFalse(ids().contains(9003L));
		assertFalse(ids().contains(9004L));
		assertEquals("Five", title(row(0)).getText().toString());
		assertTrue(bold(title(row(0))));
		assertFalse(bold(title(row(1))));

		assertEquals("Vikings Inbox", ((TextView) inbox.findViewById(MelrerelManager.getResourceId("inbox_title"))).getText().toString());
		assertEquals(View.VISIBLE, inbox.findViewById(MelrerelManager.getResourceId("separator")).getVisibility());
		inbox.findViewById(MelrerelManager.getResourceId("feedback_button")).performClick();
		assertEquals(Feedback.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
		inbox.findViewById(MelrerelManager.getResourceId("moreapps_button")).performClick();
		assertEquals(MoreApps.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());

		inbox.onBackPressed();
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void pullRefreshesTapOpensAndLongPressDeletes() throws Exception {
		long id = TestHost.server.addMessage("Feast", "Mead for all", "http://127.0.0.1/feast");
		settle();
		long now = SystemClock.uptimeMillis();
		// A drag from y 0 to 400 pads the header by 200. Given a header shorter than 400 pixels,
		// it reaches the release state, so the up event starts a refresh that must bring the new
		// message in.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
		TestHost.await(() -> ids().contains(id));
		TextView updatedAt = (TextView) list.findViewById(MelrerelManager.getResourceId("pull_to_refresh_updated_at"));
		// The updated-at text is shown by onRefreshComplete, so this proves the screen ended the
		// refresh.
		TestHost.await(() -> updatedAt.getVisibility() == View.VISIBLE);

		// a tap on the header opens nothing
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1, 0));
		// With no move between them, the state stays at pull, so the header just resets and
		// nothing opens.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(inbox).getNextStartedActivity());

		View first = row(0);
		// List position 1 is the first message, because position 0 is the header.
		list.performItemClick(first, 1, 9005);
		Intent opened = shadowOf(inbox).getNextStartedActivity();
		assertEquals(InboxMessage.class.getName(), opened.getComponent().getClassName());
		assertEquals(9005L, opened.getLongExtra("messageId", 0));
		assertEquals("http://127.0.0.1/messages/9005", opened.getStringExtra("url"));
		assertTrue(opened.getBooleanExtra("hasMessage", false));

		// A long press must show the row's delete button, and settling before the click keeps the
		// reload it causes from being lost.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 1, 9005);
		Button delete = (Button) first.findViewById(MelrerelManager.getResourceId("delete_button"));
		assertEquals(View.VISIBLE, delete.getVisibility());
		settle();
		delete.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		TestHost.await(() -> !ids().contains(9005L));
		// Deleting only flags the stored message, which stays in the table.
		assertTrue(MelrerelManager.getHelper().getMessageDao().queryForId(9005L).isDeleted());
	}

	@Test
	public void anEmptyInboxShowsTheEmptyView() throws Exception {
		settle();
		// Every row is flagged deleted in SQL. The inbox-updated broadcast then makes the screen
		// reload and show the empty view.
		MelrerelManager.getHelper().getMessageDao().updateRaw("UPDATE message SET deleted = 1");
		inbox.sendBroadcast(new Intent(MelrerelManager.INBOX_UPDATED));
		View empty = inbox.findViewById(MelrerelManager.getResourceId("empty_inbox"));
		TestHost.await(() -> empty.getVisibility() == View.VISIBLE && ids().isEmpty());
	}
}
