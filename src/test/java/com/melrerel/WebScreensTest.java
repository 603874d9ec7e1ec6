/*
 * Checks the Feedback and MoreApps web screens on an app that TestHost has brought to ready. Three
 * helpers do the shared work. One finds a screen's WebView by resource name. Another fires a
 * host-lookup error through the WebViewClient that Robolectric recorded. The third checks that
 * leaving the screen starts the Inbox with CLEAR_TOP and finishes the screen.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The feedback and more-apps screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebScreensTest {

	@Before
	public void startApp() throws Exception {
		// Every test meets a fresh app whose device is registered, so the screens can read the app
		// id and URLs that Melrerel configured.
		TestHost.startAppAndAwaitReady();
	}

	private static WebView web(Activity screen, String name) {
		// Ids are looked up by name, so "feedback" resolves feedback_webview and "moreapps"
		// resolves moreapps_webview.
		return (WebView) screen.findViewById(MelrerelManager.getResourceId(name + "_webview"));
	}

	private static void assertErrorPanelShows(Activity screen, String name) {
		WebView web = web(screen, name);
		// No real page load happens here, so the error callback is called directly, and the screen
		// must hide the WebView and show its error panel.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "http://127.0.0.1/x");
		assertEquals(View.VISIBLE, screen.findViewById(MelrerelManager.getResourceId(name + "_error_message")).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	private static void assertReturnsToInbox(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Inbox.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP brings back the Inbox already on the stack instead of stacking another one
		// over it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void feedbackLoadsItsPageSendsMarketLinksOutAndClosesToTheInbox() {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		WebView web = web(feedback, "feedback");
		assertTrue(MelrerelManager.getFeedbackUrl().startsWith(TestHost.server.baseUrl()));
		// The feedback page gets the app id 1001 and the ANDROID_ID that TestHost put into
		// settings as query parameters.
		assertEquals(MelrerelManager.getFeedbackUrl() + "?appID=1001&key=" + TestHost.ANDROID_ID, shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A market link counts as handled (true) and is sent out as an ACTION_VIEW intent, while
		// an http link returns false and loads in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.talvorio.vikingsgonewild"));
		Intent market = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.talvorio.vikingsgonewild"), market.getData());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/thanks"));
		assertEquals("http://127.0.0.1/thanks", shadowOf(web).getLastLoadedUrl());

		assertErrorPanelShows(feedback, "feedback");
		assertTrue(client.shouldOverrideUrlLoading(web, "melrerel://closeWindow"));
		assertReturnsToInbox(feedback);

		// A second, fresh screen checks that the back key leads to the Inbox as well.
		Feedback again = Robolectric.buildActivity(Feedback.class).setup().get();
		again.onBackPressed();
		assertReturnsToInbox(again);
	}

	@Test
	public void moreAppsLoadsItsPageShowsErrorsAndGoesBackToTheInbox() {
		MoreApps moreApps = Robolectric.buildActivity(MoreApps.class).setup().get();
		// The MoreApps URL is the configured base with the app id 1001 appended directly, with no
		// query string.
		assertEquals(MelrerelManager.getMoreAppsUrl() + "1001", shadowOf(web(moreApps, "moreapps")).getLastLoadedUrl());
		assertErrorPanelShows(moreApps, "moreapps");
		moreApps.onBackPressed();
		assertReturnsToInbox(moreApps);
	}
}
