/*
 * Shows the server's more-apps page for this application in a web view, with a progress bar and an
 * error panel. onCreate inflates the layout and loads a URL made from the configured more-apps
 * address with the app id appended. It then installs a client that keeps link navigation inside
 * the web view, hides the progress bar when a page finishes, and swaps in the error panel on a
 * load error. Back and close both return to Inbox and finish this activity.
 */
package com.melrerel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.utils.Utils;

/**
 * Activity that represent more apps responsible to load MoreApps page from melrerel server.
 * You don't need to do anything here. This activity is part of melrerel call flow.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MoreApps extends Activity {

    WebView webView;
    ProgressBar progressBar;
    RelativeLayout errorMessage;

    private void showErrorMessage() {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * CLEAR_TOP removes the activities above an existing Inbox in the task; v is not read.
     */
    public void close(View v) {
        Intent intent = new Intent(MoreApps.this, Inbox.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        MoreApps.this.finish();
    }

    @Override
    public void onBackPressed() {
        close(null);
    }

    /****************************************************************************************************************
     * Loads the more apps page for this application into the web view.
     ****************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        // The layout and view ids are looked up by name through MelrerelManager.getResourceId.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(MelrerelManager.getResourceId("moreapps_layout"), null);

        webView = (WebView) layout.findViewById(MelrerelManager.getResourceId("moreapps_webview"));
        progressBar = (ProgressBar) layout.findViewById(MelrerelManager.getResourceId("moreapps_progress_bar"));
        errorMessage = (RelativeLayout) layout.findViewById(MelrerelManager.getResourceId("moreapps_error_message"));

        // Content is set only when the web view is found; otherwise the activity has no content
        // view.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);

            // The app id is appended directly to the more-apps base with nothing inserted between
            // them.
            webView.loadUrl(MelrerelManager.getMoreAppsUrl() + MelrerelManager.getAppId());
            webView.getSettings().setAppCacheEnabled(false);
            setContentView(layout);

            //set a WebViewClient to load external pages to WebView
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Utils.Debug("MoreApps error, error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error, including one for a followed link, hides both the page and
                    // the progress bar and shows the error panel.
                    showErrorMessage();
                }
            });
        }
    }
}
