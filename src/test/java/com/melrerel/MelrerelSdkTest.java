/*
 * Robolectric tests of the SDK's public calls against the server replacement that TestHost runs.
 * Each test starts the app and changes state through the Melrerel facade, which keeps tags and
 * alias in the shared preferences. It can also go through the raw MelrerelClient, which leaves
 * that cache untouched. It then checks what the facade, stored messages, preferences,
 * notifications or server report.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.inbox.Delete;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The SDK's calls as a game script makes them, against the Melrerel server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MelrerelSdkTest {

	private Application app;
	private MelrerelClient client;

	@Before
	public void startApp() throws Exception {
		app = TestHost.startAppAndAwaitReady();
		client = MelrerelManager.getClient();
	}

	private static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Test
	public void tagsAreSentOnceAndCachedUntilCleanedOrRemoved() throws Exception {
		ArrayList<String> tags = list("viking", "berserker");
		assertTrue(Melrerel.addTagsToDevice(tags));
		// The device tags reflect the server's state, as the later checks show.
		assertTrue(Melrerel.getDeviceTags().containsAll(tags));

		// the server loses a tag behind the SDK's back: the cached list is not sent again
		client.tag("remove", list("viking"));
		assertTrue(Melrerel.addTagsToDevice(tags));
		assertFalse(Melrerel.getDeviceTags().contains("viking"));
		// a list in another order is another list
		assertTrue(Melrerel.addTagsToDevice(list("berserker", "viking")));
		assertTrue(Melrerel.getDeviceTags().contains("viking"));

		client.tag("remove", list("viking"));
		// Once the cache is cleaned, the same list is sent again and restores the lost tag.
		assertTrue(Melrerel.cleanTagCache());
		assertTrue(Melrerel.addTagsToDevice(tags));
		assertTrue(Melrerel.getDeviceTags().contains("viking"));

		assertTrue(Melrerel.removeTagsFromDevice(list("viking")));
		assertFalse(Melrerel.getDeviceTags().contains("viking"));
		// Tags that were not removed stay in getTagList.
		assertTrue(Melrerel.getTagList().contains("berserker"));
		// removing dropped the cache, so the same tags go to the server again
		assertTrue(Melrerel.addTagsToDevice(tags));
		assertTrue(Melrerel.getDeviceTags().contains("viking"));
	}

	@Test
	public void aliasIsSentOnceAndCachedUntilCleanedOrRemoved() throws Exception {
		assertTrue(Melrerel.setDeviceAlias("Ragnar"));
		assertEquals("Ragnar", Melrerel.getDeviceAlias());

		// Setting the alias straight through the client leaves Ragnar cached, so the next facade
		// call sends nothing and the server keeps Bjorn.
		client.alias("set", "Bjorn");
		assertTrue(Melrerel.setDeviceAlias("Ragnar"));
		assertEquals("Bjorn", Melrerel.getDeviceAlias());

		assertTrue(Melrerel.cleanAliasCache());
		assertTrue(Melrerel.setDeviceAlias("Ragnar"));
		assertEquals("Ragnar", Melrerel.getDeviceAlias());

		// Removing clears both the server's alias and the alias preference.
		assertTrue(Melrerel.removeDeviceAlias());
		assertNull(Melrerel.getDeviceAlias());
		assertNull(MelrerelManager.getSharedPreferences().getString("alias", null));
	}

	@Test
	public void deviceAttributesAreTheRegisteredOnes() {
		int densityDpi = app.getResources().getDisplayMetrics().densityDpi;
		// Resolution is compared with what the device registered on the server. The others come
		// from the platform's display, locale and build values.
		assertEquals(String.valueOf(densityDpi), Melrerel.getDeviceDensity());
		assertEquals(TestHost.server.device(TestHost.ANDROID_ID).optString("resolution"), Melrerel.getDeviceResolution());
		assertEquals(Locale.getDefault().toString(), Melrerel.getDeviceLocale());
		assertEquals(Locale.getDefault().getCountry(), Melrerel.getDeviceCountry());
		assertEquals(Build.VERSION.RELEASE, Melrerel.getDeviceOsName());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), Melrerel.getDeviceOsNumber());
		assertEquals(Build.MODEL, Melrerel.getHardwareType());
		assertEquals("Android", Melrerel.getDevicePlatform());
		assertEquals("1.23", Melrerel.getDeviceSdkVersion());
	}

	@Test
	public void purchasesAddUp() {
		Double before = Melrerel.getInAppPayment();
		Integer bought = Melrerel.getNumProductPurchased();
		assertTrue(Melrerel.increaseInAppPayment(9.5f));
		assertTrue(Melrerel.increaseInAppPayment(10.5f));
		assertTrue(Melrerel.increaseNumProductPurchased(2));
		assertTrue(Melrerel.increaseNumProductPurchased(3));

		// Example: from a stored 0, payments of 9.5 and 10.5 sum to 20.0, and purchases of 2 and 3
		// sum to 5. A null getter value counts as zero.
		assertEquals((before == null ? 0 : before) + 20.0, Melrerel.getInAppPayment(), 0.001);
		assertEquals((bought == null ? 0 : bought) + 5, Melrerel.getNumProductPurchased().intValue());
	}

	@Test
	public void callsBeforeSetupIsDoneReachNoServer() {
		// The alias is set on the server while ready. setReady(false) then makes every facade call
		// below fail or return null.
		client.alias("set", "Ragnar");
		MelrerelManager.setReady(false);
		assertFalse(Melrerel.addTagsToDevice(list("early")));
		assertFalse(Melrerel.setDeviceAlias("Early"));
		assertFalse(Melrerel.removeDeviceAlias());
		// The raw client still reaches the server and finds Ragnar untouched, and the refused
		// calls wrote no tags preference.
		assertEquals("Ragnar", client.getStringResult(client.alias("get", null)));
		assertNull(Melrerel.getDeviceTags());
		assertNull(Melrerel.getDeviceResolution());
		assertFalse(Melrerel.increaseInAppPayment(1f));
		assertNull(MelrerelManager.getSharedPreferences().getString("tags", null));
	}

	@Test
	public void keyValuesAndDeviceIdChange() throws Exception {
		HashMap<String, Object> gold = new HashMap<String, Object>();
		gold.put("gold", 100);
		// set stores 100 and increase adds 50, giving 150. An unknown operation such as multiply
		// fails, and so does a null map.
		assertTrue(client.assignKeyValue("set", gold));
		gold.put("gold", 50);
		assertTrue(client.assignKeyValue("increase", gold));
		assertEquals(150, client.getKeyValue("gold"));
		assertFalse(client.assignKeyValue("multiply", gold));
		assertFalse(client.assignKeyValue("set", null));

		assertTrue(client.removeKeyValue(list("gold")));
		assertNull(client.getKeyValue("gold"));

		// A change moves the server's device record from the old id to the new one. A second
		// change naming the replaced old id fails.
		assertTrue(client.changeDeviceID("f0e1d2c3b4a59687", TestHost.ANDROID_ID));
		assertNotNull(TestHost.server.device("f0e1d2c3b4a59687"));
		assertNull(TestHost.server.device(TestHost.ANDROID_ID));
		assertFalse(client.changeDeviceID("0000000000000000", TestHost.ANDROID_ID));
	}

	@Test
	public void inboxUpdateStoresNewMessagesKeepsWhatTheUserDidAndTellsTheScreens() throws Exception {
		final int[] announced = { -1 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced[0] = intent.getIntExtra("numberOfMessage", -1);
			}
		}, new IntentFilter(MelrerelManager.INBOX_UPDATED));
		long id = TestHost.server.addMessage("Raid", "The raid begins", "http://127.0.0.1/raid");
		// Removing the stored time difference first shows that the update fetches and stores it
		// again.
		MelrerelManager.removeConfiguration("SERVER_DEVICE_TIME_DIFF");

		new Update().execute("Regular");
		TestHost.await(() -> announced[0] > 0);
		Message stored = MelrerelManager.getHelper().getMessageDao().queryForId(id);
		assertEquals("Raid", stored.getTitle());
		assertEquals("http://127.0.0.1/raid", stored.getLink());
		assertTrue(MelrerelManager.getSharedPreferences().contains("SERVER_DEVICE_TIME_DIFF"));

		// The read and deleted flags are set locally. The second update brings the same message
		// back and must keep both.
		stored.setRead(true);
		stored.setDeleted(true);
		MelrerelManager.getHelper().getMessageDao().update(stored);
		announced[0] = -1;
		new Update().execute("Regular");
		TestHost.await(() -> announced[0] > 0);
		stored = MelrerelManager.getHelper().getMessageDao().queryForId(id);
		assertTrue(stored.isRead());
		assertTrue(stored.isDeleted());
	}

	@Test
	public void aDeleteSkipsAnIdWithNoStoredMessage() throws Exception {
		TestHost.storeMessage(9001, "One", false, false, null);
		// Id 9404 has no stored message, so only 9001 counts and the result is 1.
		assertEquals(1, new Delete().execute(9404, 9001).get().intValue());
		assertTrue(MelrerelManager.getHelper().getMessageDao().queryForId(9001L).isDeleted());
	}

	@Test
	public void messageCountsAreTheStoredOnes() throws Exception {
		MelrerelManager.getHelper().getMessageDao().deleteBuilder().delete();
		TestHost.storeMessage(9001, "One", false, false, null);
		TestHost.storeMessage(9002, "Two", false, false, null);
		TestHost.storeMessage(9003, "Three", true, false, null);
		// Counts come from the stored read flags: two unread and one read.
		assertEquals(2, Melrerel.getUnreadMessages());
		assertEquals(1, Melrerel.getReadMessages());
	}

	@Test
	public void pushSettingsBringReRegistrationAndShapeNotifications() throws Exception {
		MelrerelManager manager = new MelrerelManager();
		// The setter is called on a new manager instance. reRegisterDevice then sends the setting,
		// which the server records as doPush false.
		manager.SetPushEnabled(false);
		assertTrue(MelrerelManager.reRegisterDevice());
		assertFalse(TestHost.server.device(TestHost.ANDROID_ID).getBoolean("doPush"));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(app, InboxMessage.class);
		MelrerelManager.SendNotification(7, "Title", null, "Text", "Horn.mp3", open);
		Notification loud = shadowOf(notifications).getNotification(7);
		// The sound name Horn.mp3 is expected to become the raw resource horn of the app's
		// package, lower-cased and without its extension. Vibration is on by default.
		assertEquals(Uri.parse("android.resource://com.talvorio.vikingsgonewild/raw/horn"), loud.sound);
		assertTrue((loud.defaults & Notification.DEFAULT_VIBRATE) != 0);

		manager.SetSoundEnabled(false);
		manager.SetVibrateEnabled(false);
		MelrerelManager.SendNotification(8, "Title", null, "Text", "horn", open);
		Notification quiet = shadowOf(notifications).getNotification(8);
		// With sound and vibration off, the notification has no sound and no vibrate default.
		// Re-registering sends doSound false.
		assertNull(quiet.sound);
		assertEquals(0, quiet.defaults & Notification.DEFAULT_VIBRATE);
		assertTrue(MelrerelManager.reRegisterDevice());
		assertFalse(TestHost.server.device(TestHost.ANDROID_ID).getBoolean("doSound"));
	}

	@Test
	public void aStopBeforeTheStartReportsNoTimeInApp() throws Exception {
		long before = TestHost.server.timeInApp(TestHost.ANDROID_ID);
		// TimeInAppT1 is set 60000 ms before TimeInAppT0, and the report must leave the server's
		// time in app unchanged.
		MelrerelManager.setConfiguration("TimeInAppT0", 61000L);
		MelrerelManager.setConfiguration("TimeInAppT1", 1000L);
		assertTrue(MelrerelManager.reportApplicationActive());
		assertEquals(before, TestHost.server.timeInApp(TestHost.ANDROID_ID));
	}
}
