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

	private Notification push(String collapseKey, int expectedId) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alert", "Your longship is ready").putExtra("sound", "default");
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

		Notification notification = push("5", 5);
		assertEquals("Vikings Gone Wild", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your longship is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.vgwnotifsmall, notification.getSmallIcon().getResId());
		assertEquals(VGWActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// without a collapse key, or with one that is no number, the id is 20
		push(null, 20);
		push("longship", 20);
	}
}
