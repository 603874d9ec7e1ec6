/*
 * Drives VGWAlert.vgwShowAlertView, which shows a native dialog and reports the pressed button's
 * index to a Unity object and method through UnityPlayer. The show helper idles the main looper so
 * that a dialog posted there exists before the latest one is fetched.
 */
package com.talvorio.nativealert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.melrerel.TestHost;
import com.talvorio.vikingsgonewild.VGWActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VGWAlertTest {

	private static AlertDialog show(String title, String... buttons) {
		VGWAlert.vgwShowAlertView(title, "The gate is open", "Gate", "OnAlertButton", buttons);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void thePressedButtonsIndexReachesTheGivenUnityMethod() throws Exception {
		TestHost.startAppAndAwaitReady();
		Robolectric.buildActivity(VGWActivity.class).setup();
		UnityPlayer.messages.clear();

		// Four labels are passed, but only the dialog's three button slots are checked. From the
		// clicks below, Attack is index 0, Wait index 1 on the neutral button, and Flee index 2 on
		// the negative one.
		AlertDialog three = show("Raid", "Attack", "Wait", "Flee", "Ignored");
		assertEquals("Raid", shadowOf(three).getTitle().toString());
		assertEquals("Wait", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show("Raid", "Attack", "Wait", "Flee").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		shadowOf(Looper.getMainLooper()).idle();
		// With an empty title and no buttons, the dialog falls back to the title VGWAlert and a
		// single OK, which reports index 0.
		AlertDialog none = show("");
		assertEquals("VGWAlert", shadowOf(none).getTitle().toString());
		assertEquals("OK", none.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the last three messages are compared, because the activity sends its own messages
		// to Unity. Their order follows the clicks: Flee 2, then Wait 1, then OK 0.
		assertEquals(Arrays.asList("Gate.OnAlertButton: 2", "Gate.OnAlertButton: 1", "Gate.OnAlertButton: 0"),
				UnityPlayer.messages.subList(UnityPlayer.messages.size() - 3, UnityPlayer.messages.size()));
	}
}
