/*
 * Sends a GCM RECEIVE broadcast to the app's own package and checks the notification that the
 * Melrerel SDK posts. The apbcd extra, here 42, is expected as both the notification id and the
 * inbox message id. TestHost.await keeps running the services that the receiver starts until id 42
 * appears.
 */
package com.melrerel.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melrerel.InboxMessage;
import com.melrerel.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkPushTest {

	@Test
	public void aGcmMessagePostsTheNotificationThatOpensTheInboxMessage() throws Exception {
		Application app = TestHost.startAppAndAwaitReady();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("alert", "A new raid!").putExtra("apbcd", "42").putExtra("push_title", "Raid")
				.putExtra("push_description", "Open the inbox").putExtra("sound", "horn.mp3"));
		TestHost.await(() -> shadowOf(notifications).getNotification(42) != null);

		Notification notification = shadowOf(notifications).getNotification(42);
		// Each extra lands in its own place: push_title in the title, alert in the text, and
		// push_description in the ticker. The icon is the game's default Melrerel drawable.
		assertEquals(com.talvorio.vikingsgonewild.R.drawable.melrerel_default_icon, notification.icon);
		assertEquals("Raid", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new raid!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Open the inbox", notification.tickerText.toString());
		// Tapping opens InboxMessage for message 42, and hasMessage tells it a message id was
		// passed.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(InboxMessage.class.getName(), opens.getComponent().getClassName());
		assertEquals(42L, opens.getLongExtra("messageId", 0));
		assertTrue(opens.getBooleanExtra("hasMessage", false));
	}
}
