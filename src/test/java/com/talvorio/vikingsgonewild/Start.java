package com.talvorio.vikingsgonewild;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.melrerel.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): the app in its host, Robolectric, with the Melrerel server replacement
 * on loopback. It creates the manifest's Application, launches its launcher activity, lets it
 * run until Melrerel is ready, and prints the log.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = TestHost.startApp();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup();
		TestHost.awaitReady();
	}
}
