/*
 * Shows one inbox message in a web view when the activity is started with a message id, and
 * otherwise reports a push-only open and leaves at once. onCreate reads the extras and sets up the
 * web view. onResume registers a receiver for the inbox-updated broadcast and posts a fallback
 * that sends that broadcast itself after a timeout. The receiver loads the message from the
 * database, retrying on a delayed handler while it is absent, marks it read off the main thread
 * and loads its link. Every failure path ends in close, which picks the next screen from the
 * configuration and from whether a message was found.
 */
package com.melrerel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;
import com.melrerel.utils.Utils;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * Activity representing a specific Inbox message. 
 */
@SuppressLint("SetJavaScriptEnabled")
public class InboxMessage extends Activity 
{
	/**
	 * The message links to "MARKET://" are open in user phone app.
	 */
	protected static final String MARKET_URL = "market://";
	/**
	 * Row loaded by openInboxMessage; close reads it, so it stays null when the lookup never found
	 * the message.
	 */
	private Message message;
	/**
	 * Taken from the messageId extra; it stays 0 when the extras are missing, and onReceive treats
	 * 0 as no message.
	 */
	private long messageId;
	/**
	 * Counts delayed retries made by openInboxMessage; it is only ever incremented, so the retry
	 * limit covers the whole life of this activity.
	 */
	private int tries = 0;

	ProgressBar progressBar = null;
	RelativeLayout errorMessage = null;
	WebView webView = null;
	/**
	 * Copied from the OPENED_FROM_NOTIFICATION extra and passed on to whichever activity close
	 * starts.
	 */
	private boolean mOpenedFromNotification = false;
	
	/**
	 * Set from the hasMessage extra; it gates web view setup, receiver registration in onResume
	 * and unregistration in onPause.
	 */
	private boolean hasMessage= false;
	/**
	 * Set by each onReceive call, including the handler retries, so the timeout fallback in
	 * onResume only fires if nothing has reached the receiver.
	 */
	protected boolean broadcastReceived = false;

	/**
	 * Runs on a worker thread. It marks the row read and reports the open to the server only the
	 * first time, so a message that is already read is not reported again. Any exception,
	 * including one from a lookup that finds no row, is only logged.
	 */
	private void markMessageAsRead()
	{
		if(messageId<=0)
		{
			Utils.Debug("markMessageAsRead: invalid messageID "+  messageId) ;
		}
		else
		{
			try 
			{
				Message m = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
				if(!m.isRead())
				{
					m.setRead(true);
					MelrerelManager.getHelper().getMessageDao().update(m);
					//report to server
					MelrerelManager.getClient().reportDeviceMessageActionOpen(m.getGroupId());
				}

			} 
			catch (Exception e)
			{
				Utils.Debug("markMessageAsRead: problem marking message as read "+  messageId) ;
				Utils.DebugException(e);
			}

		}

	}

	private void markMessageAsReadWrap()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				markMessageAsRead();
				NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification is cancelled by the message id narrowed to int, so it matches
				// only a notification posted under that same int id.
				notificationManager.cancel((int)messageId);
				return null;
			}
		}.execute();
	}
	/**
	 * Returns true only when a non-deleted message with a non-empty link was found and its link
	 * handed to the web view, or while a retry to find the message is pending. Callers close the
	 * activity on false.
	 */
	private boolean openInboxMessage() 
	{
		boolean webViewLoaded = false;

		Utils.Debug("InboxMessage: openning using message ID "+ messageId);
		try 
		{
			message = MelrerelManager.getHelper().getMessageDao().queryForId(messageId);

			if (webView !=null)
			{
				// Retry while the message is not yet in the database. The main thread is not blocked:
				// each further query runs from a posted retry. With N tries and a wait of W ms this
				// waits up to N×W ms and queries N+1 times in all, e.g. 5 tries of 200 ms wait one
				// second.
				if(message==null && tries<MelrerelManager.getMessageLoadTries())
				{
					tries ++;
					Utils.Debug("openInboxMessage: retrieving message " + tries);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(!isFinishing())
							{
								// Goes back through the receiver rather than calling
								// openInboxMessage directly, so a failed final attempt still ends
								// in close.
								broadcastReceiver.onReceive(InboxMessage.this, null);
							}
						}
					}, MelrerelManager.getMessageLoadWait());
					return true;
				}
				if (message != null && !message.isDeleted())
				{
					String url = message.getLink();
					Utils.Debug("openInboxMessage: open url = " + url);
					// A found message is marked read even when its link is empty, though false is
					// then returned and the activity closes.
					markMessageAsReadWrap();
					if (url != null && url.length() > 0) 
					{
						webViewLoaded = true;
						webView.loadUrl(url);
					}
				}
				else
				{
					if(message==null)
					{
						Utils.Debug("openInboxMessage: message "+messageId+" not opened because it is null");
					}
					else
					{
						Utils.Debug("openInboxMessage: message "+messageId+" not opened because it is deleted");
					}
				}
			}

		} catch (SQLException e) 
		{
			Utils.DebugException(e);
		} 

		return webViewLoaded;
	}
	/**
	 * Push-only path from onResume: tells the server on a worker thread that the push with this id
	 * was opened; client and JSON errors are logged and dropped.
	 */
	private void reportDevicePushOpen(final long messageId)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0) 
			{
				try 
				{
					MelrerelManager.getClient().reportDevicePushOpen(messageId);
				} 
				catch (MelrerelClientException e)
				{
					Utils.Debug("reportDevicePushOpen: error reporting message "+messageId);
					Utils.DebugException(e);
				}
				catch (JSONException e)
				{
					Utils.Debug("reportDevicePushOpen: error reporting message "+messageId);
					Utils.DebugException(e);
				}
				return null;
			}
		}.execute();
		
	}

	/**
	 * Replaces the page with the error panel when onReceivedError fires; it depends on onCreate
	 * having found all three views.
	 */
	private void showErrorMessage()
	{
		Utils.Debug("showErrorMessage: launched");

		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorMessage.setVisibility(View.VISIBLE);

	}


	/**
	 * Leaves this screen; v is not read. With NoInbox set, it goes to the default activity if one
	 * is configured and otherwise just finishes. Without NoInbox, a null message with a default
	 * class goes there, and anything else returns to Inbox. For example, NoInbox false with a
	 * found message leads to Inbox. finish runs after every branch.
	 */
	public void close(View v)
	{
		
		
		if(Configuration.GetAppNoInbox() && Configuration.GetAppDefaultActivityClass() != null)
		{
			Utils.Debug("InboxMessage: closing, NoInbox is true and default no inbox class exist");
			Utils.Debug("InboxMessage: openning "+Configuration.GetAppDefaultActivityClass());
			Utils.Debug("InboxMessage: Setting openedFromNotification to  "+mOpenedFromNotification);
			Intent intent = new Intent(); 
			intent.setClassName(InboxMessage.this, Configuration.GetAppDefaultActivityClass());
			intent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification); 
			// CLEAR_TOP removes the activities above an existing instance of the target in the
			// task instead of stacking another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		
		}
		else if(Configuration.GetAppNoInbox())
		{
			Utils.Debug("InboxMessage: closing, NoInbox is true, but no default no inbox class, so closing");
		
			
		}
		else if(message==null && Configuration.GetAppDefaultActivityClass() != null)
		{
			Utils.Debug("InboxMessage: closing, no message means push only, default activity defined, so openning it");
			Utils.Debug("InboxMessage: Openning "+ Configuration.GetAppDefaultActivityClass());
			Utils.Debug("InboxMessage: Setting openedFromNotification to  "+mOpenedFromNotification);
			Intent intent = new Intent(); 
			intent.setClassName(InboxMessage.this, Configuration.GetAppDefaultActivityClass());
			intent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}
		else
		{
			Utils.Debug("InboxMessage: closing, message exist, openning Inbox");
			Utils.Debug("InboxMessage: Setting openedFromNotification to  "+mOpenedFromNotification);
			
			Intent intent = new Intent(InboxMessage.this, Inbox.class);
			intent.putExtra("OPENED_FROM_NOTIFICATION", mOpenedFromNotification); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}

		InboxMessage.this.finish();

	}
	/**
	 * Routes back through close so that the same next-screen rules apply; if starting the target
	 * throws, the exception is logged and this activity is not finished.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			close(null);
		}
		catch(Exception ex)
		{

			Utils.DebugException(ex);
		}
	}

	/***********************************************************************************************************
	 * The broadcastReceiver is to wait till the message is in the database.
	 ************************************************************************************************************/
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Invoked by the INBOX_UPDATED broadcast and by openInboxMessage retries with a null
		// intent; the intent is never read.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			broadcastReceived = true;
			// With no message flag or an id of 0 there is nothing to show, so the activity closes.
			if(hasMessage && messageId!=0)
			{
				boolean openMessageOk = openInboxMessage();
				if(!openMessageOk)
				{
					try
					{
						close(null);
					} 
					catch(Exception ex)
					{
						Utils.DebugException(ex);
					}
				}
			}
			else 
			{
				Utils.Debug("onReceive: message not opened because id="+messageId+" hasMessage="+hasMessage);
				try
				{
					close(null);
				}
				catch(Exception ex)
				{
					Utils.DebugException(ex);
				}
			}
		}


	};


	

	
	
	/****************************************************************************************************************
	 * Reads the message extras and sets up the web view that shows the message.
	 ****************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		// When the extras are missing, the fields keep their defaults (id 0, hasMessage false) and
		// onResume takes the push-only path.
		final Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			mOpenedFromNotification = bundle.getBoolean("OPENED_FROM_NOTIFICATION", false);
			messageId = bundle.getLong("messageId");
			hasMessage = bundle.getBoolean("hasMessage");
		}
		// Must run before setContentView, which is why it comes ahead of the layout work.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout layout = (RelativeLayout)inflater.inflate(MelrerelManager.getResourceId("inbox_message"), null);

		if(layout!=null)
		{
			webView = (WebView)layout.findViewById(MelrerelManager.getResourceId("inbox_message_webview"));
		}

		// No content view is set without hasMessage, because onResume then closes the activity
		// straight away.
		if(webView!=null && hasMessage)
		{
			progressBar = (ProgressBar)layout.findViewById(MelrerelManager.getResourceId("inbox_message_progress_bar"));
			errorMessage = (RelativeLayout)layout.findViewById(MelrerelManager.getResourceId("inbox_message_error_message"));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) 
				{
					WebView wv = (WebView)view;	
					// Only key-down acts, so one press goes back one page; the matching key-up is
					// left to the default handling.
					if(event.getAction() != KeyEvent.ACTION_DOWN)
					{
						return false;
					}
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
						if(wv.canGoBack())
						{
							wv.goBack();
						}
						else
						{
							// With no web history left, back finishes directly and skips the
							// navigation that close performs.
							finish();
						}
						return true;
					}//switch

					return false;
				}//OnKey
			});

			//set a WebViewClient to load external pages to WebView
			webView.setWebViewClient(new WebViewClient() 
			{

				private void loadMarketUrl(String url)
				{
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Utils.DebugException(e);
					}

				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// market links leave the web view and open through an ACTION_VIEW intent;
					// returning true stops the web view from loading them.
					if(url.startsWith(MARKET_URL))
					{
						loadMarketUrl(url);
						return true;
					}	
					else
					{
						view.loadUrl(url);
						return false;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) 
				{
					super.onPageFinished(view, url);

					if(progressBar!=null)
					{
						progressBar.setVisibility(View.GONE);   
					}
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
				{
					// A market link the web view cannot load does not replace the page with the
					// error panel.
					if(!failingUrl.startsWith(MARKET_URL))
					{
						Utils.Debug("InboxMessage error, error code:" + errorCode);
						super.onReceivedError(view, errorCode, description, failingUrl);
						showErrorMessage();
					}
				}
			});
			// Opened from a notification, the message row may not be stored yet, so a regular
			// inbox update is started here, before onResume registers the receiver.
			if(mOpenedFromNotification)
			{
				Utils.Debug("Launch message data load for push inbox messasge");
				new Update().execute("Regular");
			}
			setContentView(layout);
		}

	}

	@Override
	public void onPause() 
	{
		super.onPause();
		try 
		{
			// Mirrors onResume, which registers only when hasMessage is set; unregistering a
			// receiver that is not registered throws, and that exception is logged.
			if(hasMessage)
			{
				unregisterReceiver(broadcastReceiver);
			}
		} 
		catch (Exception e) 
		{
			Utils.DebugException(e);
		}

	}

	@Override
	public void onResume() 
	{

		super.onResume();

		if(hasMessage)
		{
			try 
			{
				registerReceiver(broadcastReceiver, new IntentFilter(MelrerelManager.INBOX_UPDATED));

				//Send the update broadcast ourselves if none arrived within the timeout
				Handler h = new Handler();
				// If nothing reached the receiver within the inbox message timeout, the broadcast
				// is sent from the application context with numberOfMessage 0, so the receiver
				// still opens the message or closes. If the activity has been paused by then, the
				// receiver is unregistered and does not get it.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!broadcastReceived)
						{
							Intent i = new Intent(MelrerelManager.INBOX_UPDATED);
							i.putExtra("numberOfMessage", 0);
							MelrerelManager.getContext().sendBroadcast(i);
						}
					}
				}, MelrerelManager.getAppInboxMessageTimeout());


			} catch (Exception e) 
			{
				Utils.DebugException(e);
			}
		}
		else
		{
			try
			{
				Utils.Debug("onResume: message not opened id="+messageId+" hasMessage="+hasMessage);
				reportDevicePushOpen(messageId);
			}
			catch (Exception e)
			{
				Utils.DebugException(e);
			} finally
			{
				// Without a message there is nothing to display, so close runs in finally and the
				// activity leaves even if reporting throws.
				close(null);
			}
		}

	}





}
