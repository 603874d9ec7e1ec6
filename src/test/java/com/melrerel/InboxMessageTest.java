/*
 * Robolectric tests of the InboxMessage screen opened as from a notification. Each test starts the
 * app through TestHost and launches the screen with a message id and a hasMessage flag. It then
 * waits on the web view, the stored message, the replacement server's report counts or the screen
 * finishing.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InboxMessageTest {

	private Application app;

	@Before
	public void startApp() throws Exception {
		app = TestHost.startAppAndAwaitReady();
	}

	/**
	 * Every launch sets OPENED_FROM_NOTIFICATION to true, as a notification tap would.
	 */
	private InboxMessage open(long messageId, boolean hasMessage) {
		Intent intent = new Intent(app, InboxMessage.class).putExtra("messageId", messageId)
				.putExtra("hasMessage", hasMessage).putExtra("OPENED_FROM_NOTIFICATION", true);
		return Robolectric.buildActivity(InboxMessage.class, intent).setup().get();
	}

	@Test
	public void opensTheMessageOnceTheUpdateArrivesMarksItReadAndReportsTheOpen() throws Exception {
		long id = TestHost.server.addMessage("Feast", "Mead for all", "http://127.0.0.1/feast");
		InboxMessage screen = open(id, true);
		WebView web = (WebView) screen.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));

		TestHost.await(() -> "http://127.0.0.1/feast".equals(shadowOf(web).getLastLoadedUrl()));
		// Exactly one open report is expected, keyed by the id plus 100.
		TestHost.await(() -> TestHost.server.reportCount("ReportDeviceMessageActionOpen", 100 + id) == 1);
		assertTrue(MelrerelManager.getHelper().getMessageDao().queryForId(id).isRead());
	}

	@Test
	public void aMessageStoredAfterTheUpdateArrivesStillOpens() throws Exception {
		// The screen opens before message 9011 is stored, and pending tasks and the main looper
		// are drained so its update has arrived first.
		InboxMessage screen = open(9011, true);
		WebView web = (WebView) screen.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));
		TestHost.drainAsyncTasks();
		shadowOf(Looper.getMainLooper()).idle();

		TestHost.storeMessage(9011, "Late", false, false, null);
		// One second of looper time must be enough for the screen to notice the late message and
		// load its URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("http://127.0.0.1/messages/9011", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aPushWithoutMessageReportsThePushOpenAndClosesToTheGame() throws Exception {
		// With hasMessage false, the screen is expected to start the game activity at once and
		// finish, reporting a push open for the raw id 77.
		InboxMessage screen = open(77, false);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.talvorio.vikingsgonewild.VGWActivity", next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("OPENED_FROM_NOTIFICATION", false));
		assertTrue(screen.isFinishing());
		TestHost.await(() -> TestHost.server.reportCount("ReportDevicePushOpen", 77) == 1);
	}

	@Test
	public void aDeletedMessageIsNotOpened() throws Exception {
		// The message is stored with its deleted flag set, so the screen must finish without
		// loading any URL.
		TestHost.storeMessage(9010, "Gone", false, true, null);
		InboxMessage screen = open(9010, true);

		TestHost.await(() -> screen.isFinishing());
		assertEquals(null, shadowOf((WebView) screen.findViewById(MelrerelManager.getResourceId("inbox_message_webview")))
				.getLastLoadedUrl());
	}
}
