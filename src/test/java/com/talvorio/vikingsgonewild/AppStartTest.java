/*
 * Starts the manifest's Application under a daylight-saving time zone and checks four results:
 * Melrerel's configuration, the GCM registration, the device record on the server, and the first
 * inbox update. The test changes the JVM's default zone, so each instance saves it and @After
 * restores it.
 */
package com.talvorio.vikingsgonewild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gcm.GCMRegistrar;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.TestHost;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void manifestApplicationSetsMelrerelUp() throws Exception {
		// a device in a zone with daylight saving: Berlin, or Sydney while Berlin saves daylight
		String berlin = "Europe/Berlin";
		// Both zones have daylight-saving rules, so the offset check below must use the offset in
		// force now, not the raw one.
		TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone(berlin).inDaylightTime(new Date()) ? "Australia/Sydney" : berlin));
		Application app = TestHost.startAppAndAwaitReady();

		assertTrue(app instanceof VGWApplication);
		assertTrue(Melrerel.isReady());
		assertEquals(1001L, MelrerelManager.getAppId().longValue());
		assertEquals("Vikings Inbox", MelrerelManager.getInboxTitle());
		assertEquals("414141414141", MelrerelManager.getSenderId());
		// registered in GCM with the configured project id, then on the server with that id
		String registrationId = GCMRegistrar.getRegistrationId(app);
		// The GCM id is expected to begin with the sender id and a colon, and the server stores it
		// in the device record under pt.
		assertTrue(registrationId.startsWith("414141414141:"));
		assertEquals(registrationId, TestHost.server.device(TestHost.ANDROID_ID).getString("pt"));
		// tzs is the current offset in seconds. For example, Berlin in winter is 3600000 ms, which
		// gives 3600.
		assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000,
				TestHost.server.device(TestHost.ANDROID_ID).getInt("tzs"));
		// the first, persistent inbox update ran
		assertFalse(MelrerelManager.getSharedPreferences().getBoolean("FirstTimeExecution", true));
	}
}
