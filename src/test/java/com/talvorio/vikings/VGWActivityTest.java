/*
 * Tests the VGWActivity in com.talvorio.vikings: push registration through Instance ID, Google
 * sign-in with Play Games calls, and permission checks. Each test starts a ready app and builds
 * the activity. It then waits for the first Unity message and drains AsyncTasks, so the
 * registration has finished. Answers reach Unity as "Object.Method: argument" strings in
 * UnityPlayer.messages, which the tests compare as whole lists.
 */
package com.talvorio.vikings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.melrerel.TestHost;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The other version's activity, push registration and Play services calls. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VGWActivityTest {

	/**
	 * The registration message is this fixed prefix followed by the token stored under
	 * PROPERTY_REG_ID.
	 */
	private static final String REGISTERED = "PushNotificationAndroid.ReceiveRegID: a1b2c3#DEV#";
	private static final String CONNECT = "AndroidSocialConnector.TryConnectResponse: ";

	private Application app;
	private VGWActivity activity;

	@Before
	public void launch() throws Exception {
		// context is static and outlives each test's app, so it is reset before the new activity
		// is built.
		VGWActivity.context = null;
		app = TestHost.startAppAndAwaitReady();
		activity = Robolectric.buildActivity(VGWActivity.class).setup().get();
		// The first Unity message is the registration one, as the first test asserts; its
		// AsyncTasks are drained too.
		TestHost.await(() -> !UnityPlayer.messages.isEmpty());
		TestHost.drainAsyncTasks();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void instanceIdRegistrationReachesUnityAndARefreshRegistersAgain() throws Exception {
		SharedPreferences stored = app.getSharedPreferences("VGWActivity", 0);
		String token = stored.getString(VGWActivity.PROPERTY_REG_ID, "");
		// The launch sends exactly one message, and it carries the stored token.
		assertEquals(Arrays.asList(REGISTERED + token), UnityPlayer.messages);

		UnityPlayer.messages.clear();
		// With a token already stored, Create answers at once with the same message, which is
		// asserted without any wait.
		VGWActivity.Create();
		assertEquals(Arrays.asList(REGISTERED + token), UnityPlayer.messages);

		// Play services refreshes the tokens while the game's launcher is the Unity activity
		VGWActivity.context = null;
		// The other package's VGWActivity is launched after context is reset, so the refresh below
		// happens under that activity.
		Robolectric.buildActivity(com.talvorio.vikingsgonewild.VGWActivity.class).setup();
		TestHost.drainAsyncTasks();
		UnityPlayer.messages.clear();
		// The listener service is started as Play services would start it on a token refresh. A
		// new token must then be stored and be the only message sent to Unity.
		Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
				.create().startCommand(0, 1);
		TestHost.await(() -> !UnityPlayer.messages.isEmpty());
		TestHost.drainAsyncTasks();
		String refreshed = stored.getString(VGWActivity.PROPERTY_REG_ID, "");
		assertNotEquals(token, refreshed);
		assertEquals(Arrays.asList(REGISTERED + refreshed), UnityPlayer.messages);
	}

	@Test
	public void googleSignInAndPlayGames() throws Exception {
		UnityPlayer.messages.clear();
		VGWActivity.ConnectGoogle();
		// Sign-in is started for result. The test answers it with an OK result carrying email and
		// id extras.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra("email", "ivar@example.com").putExtra("id", "17"));
		idle();
		// A successful sign-in answers 1, and the returned email becomes the user id.
		assertEquals(Arrays.asList(CONNECT + "1"), UnityPlayer.messages);
		assertEquals("ivar@example.com", VGWActivity.GetUserID());

		activity.UnlockAchievement("raid");
		activity.IncrementAchievement("gold", 3);
		activity.SetAchievementStep("ships", 5);
		activity.ShowAchievements();
		Intent achievements = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The achievements intent carries the unlock, increment and set-steps calls made so far,
		// in order, in its calls list.
		assertEquals(Arrays.asList("unlock raid", "increment gold 3", "setSteps ships 5"),
				achievements.getStringArrayListExtra("calls"));

		activity.SetLeaderboard("plunder", 300);
		activity.ShowLeaderboard("plunder");
		Intent leaderboard = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("plunder", leaderboard.getStringExtra("leaderboardId"));
		assertEquals(Arrays.asList("submitScore plunder 300"), leaderboard.getStringArrayListExtra("calls"));

		VGWActivity.DisconnectGoogle();
		assertNull(VGWActivity.GetUserID());
		activity.ShowLeaderboard("plunder");
		// Once disconnected, showing a leaderboard starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// a sign-in that returns no data yields no account
		UnityPlayer.messages.clear();
		VGWActivity.ConnectGoogle();
		// A cancelled sign-in with a null data intent answers 0.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(CONNECT + "0"), UnityPlayer.messages);

		// the connection drops with no account: each failure gets its resolution
		activity.onConnectionSuspended(0);
		idle();
		// Across the two suspensions and the cancelled result, only one more 0 reaches Unity, so
		// the list holds two in all.
		activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
		activity.onConnectionSuspended(0);
		idle();
		assertEquals(Arrays.asList(CONNECT + "0", CONNECT + "0"), UnityPlayer.messages);
	}

	@Test
	public void checkPermissionsTellsWhatTheAppHolds() {
		// INTERNET holds because TestHost grants every permission the manifest requests, while
		// CAMERA is expected to be refused.
		assertTrue(VGWActivity.CheckPermissions(app, Manifest.permission.INTERNET));
		assertFalse(VGWActivity.CheckPermissions(app, Manifest.permission.CAMERA));
	}
}
