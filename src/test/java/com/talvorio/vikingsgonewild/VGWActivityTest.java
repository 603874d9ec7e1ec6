/*
 * Tests the game's VGWActivity: time-in-app reporting, GCM registration per app version, Google
 * Plus sign-in, the device-id popup and immersive mode. Each test starts a ready app and builds
 * the activity through a kept controller, so lifecycle steps can be driven later. It then waits
 * for the first Unity message and drains AsyncTasks. Answers to Unity are checked as
 * "Object.Method: argument" strings in UnityPlayer.messages.
 */
package com.talvorio.vikingsgonewild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melrerel.MelrerelManager;
import com.melrerel.TestHost;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VGWActivityTest {

	private static final String CONNECT = "AndroidSocialConnector.TryConnectResponse: ";

	private Application app;
	private ActivityController<VGWActivity> controller;
	private VGWActivity activity;

	@Before
	public void launch() throws Exception {
		// The static context would otherwise still point at the activity of an earlier test.
		VGWActivity.context = null;
		app = TestHost.startAppAndAwaitReady();
		controller = Robolectric.buildActivity(VGWActivity.class).setup();
		activity = controller.get();
		TestHost.await(() -> !UnityPlayer.messages.isEmpty());
		TestHost.drainAsyncTasks();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resumeReportsTheTimeInAppAndPauseStopsTheClock() throws Exception {
		long before = TestHost.server.timeInApp(TestHost.ANDROID_ID);
		controller.pause();
		// Pausing stores the stop time under TimeInAppT1 in Melrerel's preferences.
		long stopped = MelrerelManager.getSharedPreferences().getLong("TimeInAppT1", 0);
		assertTrue(stopped > 0);

		// The start time TimeInAppT0 is set 60000 ms before the stop, so the session lasts one
		// minute. Resuming must then raise the server's total by exactly 60000.
		MelrerelManager.setConfiguration("TimeInAppT0", stopped - 60000);
		controller.resume();
		TestHost.await(() -> TestHost.server.timeInApp(TestHost.ANDROID_ID) == before + 60000);
	}

	@Test
	public void theGcmRegistrationReachesUnityAndIsKeptPerAppVersion() throws Exception {
		SharedPreferences stored = app.getSharedPreferences("VGWActivity", 0);
		// registration_id and appVersion are keys in the VGWActivity preferences.
		String registered = "PushNotificationAndroid.ReceiveRegID: a1b2c3#DEV#" + stored.getString("registration_id", "");
		assertEquals(Arrays.asList(registered), UnityPlayer.messages);

		// Unity's Create answers from storage
		UnityPlayer.messages.clear();
		VGWActivity.Create();
		assertEquals(Arrays.asList(registered), UnityPlayer.messages);

		// another app version registers again
		stored.edit().putInt("appVersion", 99).commit();
		UnityPlayer.messages.clear();
		// A stored version of 99 no longer matches the installed versionCode, so Create registers
		// again in the background. The test waits for its message and AsyncTasks, then expects
		// appVersion to be back at the installed versionCode.
		VGWActivity.Create();
		TestHost.await(() -> !UnityPlayer.messages.isEmpty());
		TestHost.drainAsyncTasks();
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, stored.getInt("appVersion", 0));
	}

	@Test
	public void googlePlusSignInAnswersUnity() throws Exception {
		UnityPlayer.messages.clear();
		VGWActivity.ConnectGoogle();
		// With no Google account, connecting sends nothing to Unity yet.
		idle();
		// no Google account yet: the resolution adds one
		assertTrue(UnityPlayer.messages.isEmpty());
		shadowOf(AccountManager.get(app)).addAccount(new Account("ragnar@example.com", "com.google"));
		// Once an account exists, an OK result from the resolution connects. Two answers of 1
		// arrive, and the account name becomes the user id.
		activity.onActivityResult(0, Activity.RESULT_OK, null);
		idle();
		assertEquals(Arrays.asList(CONNECT + "1", CONNECT + "1"), UnityPlayer.messages);
		assertEquals("ragnar@example.com", VGWActivity.GetUserID());

		UnityPlayer.messages.clear();
		VGWActivity.ConnectGoogle();
		// When already connected, ConnectGoogle answers 1 at once, with no idling.
		assertEquals(Arrays.asList(CONNECT + "1"), UnityPlayer.messages);

		VGWActivity.DisconnectGoogle();
		assertNull(VGWActivity.GetUserID());
		UnityPlayer.messages.clear();
		// After disconnecting, a cancelled result answers 0.
		activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(CONNECT + "0"), UnityPlayer.messages);
	}

	@Test
	public void deviceIdPopupSendsTheTypedTextOrNothingOnCancel() {
		UnityPlayer.messages.clear();
		VGWActivity.ShowDeviceIDPopup();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("viking-42");
		// The text typed into the popup's EditText goes to Unity with SaveNewDeviceID.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		VGWActivity.ShowDeviceIDPopup();
		idle();
		// Cancel still sends SaveNewDeviceID, with an empty argument.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("PushNotificationAndroid.SaveNewDeviceID: viking-42", "PushNotificationAndroid.SaveNewDeviceID: "),
				UnityPlayer.messages);
	}

	@Test
	public void immersiveModeHidesTheBars() {
		int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// On gaining focus, fullscreen, sticky immersive and hidden navigation are applied; the
		// mask ignores any other flags.
		activity.onWindowFocusChanged(true);
		View decor = activity.getWindow().getDecorView();
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

		// The flags are cleared first, so HideBars alone must set them again.
		decor.setSystemUiVisibility(0);
		VGWActivity.HideBars();
		assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
	}
}
