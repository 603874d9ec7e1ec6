/*
 * Hands a GCM message straight to Play services' GcmReceiver and checks that the notification is
 * posted under the id taken from collapse_keyVGW, here 9. TestHost.await runs the services the
 * receiver starts until that id appears.
 */
package com.talvorio.vikings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;
import com.melrerel.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

	@Test
	public void aGcmMessagePostsTheNotificationUnderItsCollapseKey() throws Exception {
		Application app = TestHost.startAppAndAwaitReady();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// as the system hands GCM's broadcast to Play services' receiver
		new GcmReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "414141414141").putExtra("alert", "Odin calls").putExtra("collapse_keyVGW", "9"));
		TestHost.await(() -> shadowOf(notifications).getNotification(9) != null);

		Notification notification = shadowOf(notifications).getNotification(9);
		// The title is the fixed game name and the alert is the text. Tapping the notification
		// opens this package's VGWActivity.
		assertEquals("Vikings Gone Wild", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Odin calls", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(VGWActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
