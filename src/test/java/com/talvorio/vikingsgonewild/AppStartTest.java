package com.talvorio.vikingsgonewild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.TestHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

	@Test
	public void manifestApplicationSetsMelrerelUpAndTheGameLaunches() throws Exception {
		VGWActivity.context = null;
		TestHost.startAppAndAwaitReady();

		assertTrue(Melrerel.isReady());
		assertEquals(1001L, MelrerelManager.getAppId().longValue());
		assertEquals("Vikings Inbox", MelrerelManager.getInboxTitle());
		assertNotNull(TestHost.server.device(TestHost.ANDROID_ID));

		VGWActivity activity = Robolectric.buildActivity(VGWActivity.class).setup().get();
		assertEquals(activity, UnityPlayer.currentActivity);
	}
}
