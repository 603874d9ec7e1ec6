package com.melrerel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class Feedback extends Activity {
	
	/**
	 * Matched with compareTo against the whole URL, so a trailing slash or query string makes it
	 * load as an ordinary link.
	 */
	protected static final String CLOSE_WINDOW_URL = "melrerel://closeWindow";
	protected static final String MARKET_URL = "market://";
	WebView webView;
	ProgressBar progressBar;
	RelativeLayout errorMessage;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	 		
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(MelrerelManager.getResourceId("feedback_layout"), null);
		webView = (WebView) view.findViewById(MelrerelManager.getResourceId("feedback_webview"));
		progressBar = (ProgressBar) view.findViewById(MelrerelManager.getResourceId("feedback_progress_bar"));
		errorMessage = (RelativeLayout) view.findViewById(MelrerelManager.getResourceId("feedback_error_message"));
		// When the layout has no webview, setContentView is never reached and no layout from this
		// file is shown.
		if (webView!=null){
			webView.getSettings().setJavaScriptEnabled(true);
			Long appID = MelrerelManager.getAppId();
			String deviceKey = MelrerelManager.getDeviceID();
			webView.loadUrl(MelrerelManager.getFeedbackUrl()+"?appID="+appID+"&key="+deviceKey);
			setContentView(view);
			webView.setWebViewClient(new WebViewClient(){
				@SuppressWarnings("deprecation")
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean consumed = false;
					if (url.startsWith(MARKET_URL)) {
						loadMarketUrl(url);
						consumed = true;
					}else
					if (url.compareTo(CLOSE_WINDOW_URL)==0) {
						close(null);
						consumed = true;
					} else {
						view.loadUrl(url);
					}
					return consumed;
				}
				@SuppressLint("NewApi")
				@Override
				public void onReceivedError(WebView view,
						int errorCode, String description,
						String failingUrl) {
					// Store links go to loadMarketUrl, so an error the WebView reports for them is
					// ignored rather than replacing the page with the error message.
					if (failingUrl.startsWith(MARKET_URL))
						return;
					Utils.Debug("Feedback error, error code:"+errorCode);
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					showErrorMessage();
				}
				private void showErrorMessage() {
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					errorMessage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (progressBar!=null)
						progressBar.setVisibility(View.GONE);
				}

				private void loadMarketUrl(String url) {
					// The exception is only logged, for example when no installed activity handles
					// the market scheme, and the feedback page stays open.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (Exception e) {
						Utils.DebugException(e);
					}
				}

			});
			

		}
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		close(null);
	}
	

	public void close(View v){
		Intent i = new Intent(this, Inbox.class);
		// CLEAR_TOP reuses an Inbox already in the task and removes activities above it, instead
		// of stacking a new Inbox.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	
}
