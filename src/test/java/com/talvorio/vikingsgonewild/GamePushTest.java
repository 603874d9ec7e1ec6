/*
 * Feeds GCM messages to the game's GcmBroadcastReceiver and checks the notification's id, title,
 * text, icon and target. The push helper adds a sound and the sender to each message and cancels
 * all earlier notifications. It then lets the started services run until the expected id shows up.
 * A numeric collapse_keyVGW becomes the id; otherwise the id is 20.
 */
package com.talvorio.vikingsgonewild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melrerel.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamePushTest {

	private Application app;
	private NotificationManager notifications;

	private Notification push(String alert, String collapseKey, int expectedId) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sound", "default")
				.putExtra("from", "414141414141");
		// The alert and the collapse key are optional, so messages that lack either can be sent.
		if (alert != null) {
			message.putExtra("alert", alert);
		}
		if (collapseKey != null) {
			message.putExtra("collapse_keyVGW", collapseKey);
		}
		notifications.cancelAll();
		// as the system hands GCM's broadcast to the game's receiver
		new GcmBroadcastReceiver().onReceive(app, message);
		TestHost.await(() -> shadowOf(notifications).getNotification(expectedId) != null);
		return shadowOf(notifications).getNotification(expectedId);
	}

	@Test
	public void aGcmMessagePostsTheGameNotificationUnderItsCollapseKey() throws Exception {
		app = TestHost.startAppAndAwaitReady();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The key "5" yields notification id 5.
		Notification notification = push("Your longship is ready", "5", 5);
		assertEquals("Vikings Gone Wild", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your longship is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The small icon is the game's vgwnotifsmall drawable, checked through its resource id.
		assertEquals(R.drawable.vgwnotifsmall, notification.getSmallIcon().getResId());
		assertEquals(VGWActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// without a collapse key, or with one that is no number, the id is 20
		push("Your longship is ready", null, 20);
		// A key like "longship" that is not a number also gives 20. The cancelAll in push keeps
		// the earlier notification 20 from answering this wait.
		push("Your longship is ready", "longship", 20);

		// the alert is the text as sent, other fields left out; a message without one still shows
		notification = push("The horns sound, the alert is raised", "6", 6);
		assertEquals("The horns sound, the alert is raised", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Without an alert the notification still posts under id 7; its text is not checked.
		push(null, "7", 7);
	}
}
