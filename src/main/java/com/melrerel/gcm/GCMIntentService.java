/*
 * Receives Google Cloud Messaging callbacks and passes their results on to MelrerelManager. A new
 * GCM registration id is sent to the Melrerel server so the device is recorded there. Each
 * incoming push is turned into a local notification through MelrerelManager.SendNotification.
 * onMessage reads the alert, sound, title and description extras and takes a numeric message id
 * from the "apbcd" or "p" extra. It then builds an intent for the InboxMessage activity that
 * carries that id and whether it came from "apbcd". Errors and unregistration are only logged.
 */
package com.melrerel.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melrerel.MelrerelClientException;
import com.melrerel.MelrerelManager;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected String[] getSenderIds(Context context) {		
		// Registers with exactly one sender id, the one configured in MelrerelManager.
		return new String[] { MelrerelManager.getSenderId(context) };
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onError(Context context, String errorId) {
		Utils.Error("Got error : " + errorId);		
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		
		// A push with no extras produces no notification at all.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String message = bundle.getString("alert");
			String sound = bundle.getString("sound");
			String data = null;
			long id = 0;
			boolean hasMessage = false;
			// "apbcd" is checked before "p", and only this branch sets hasMessage. It sets it even
			// when the value fails to parse, in which case id stays 0.
			if (bundle.containsKey("apbcd")) {				
				try {
					data = bundle.getString("apbcd");
					id = Long.parseLong(data);
				} catch (NumberFormatException e) {
					Utils.Log("onMessage error: cannot parse message id=" + data);
					Utils.DebugException(e);
				} catch (Exception e) {
					Utils.DebugException(e);
				}
				hasMessage = true;
			} else if (bundle.containsKey("p")) {
				try {
					data = bundle.getString("p");
					id = Long.parseLong(data);
				} catch (NumberFormatException e) {
					Utils.Log("onMessage error: cannot parse message p= " + data);
					Utils.DebugException(e);
				} catch (Exception e) {
					Utils.DebugException(e);
				}
			}
			// Zero means no key parsed, or the value was literally 0. A random int, which may be
			// negative, is used instead; a push carrying neither "apbcd" nor "p" always takes this
			// path.
			if (id == 0) {
				id = new Random().nextInt();
			}
			String messageText = null;
			if (bundle.containsKey("push_description")) {
				messageText = bundle.getString("push_description");
			}
			// The title falls back to the app name when "push_title" is missing. messageText stays
			// null when "push_description" is missing.
			String title = MelrerelManager.getAppName();
			if (bundle.containsKey("push_title")) {
				title = bundle.getString("push_title");
			}
			Intent intentToLaunch = new Intent();
			intentToLaunch.setClassName(context, "com.melrerel.InboxMessage");
			intentToLaunch.putExtra("messageId", id);
			intentToLaunch.putExtra("hasMessage", hasMessage);
			Utils.Log("GCM: got new message:" + id + ", message=" + message);
			Utils.Debug("GCM: notification class name:" + "com.melrerel.InboxMessage");
			Utils.Debug("GCM: has message ? " + hasMessage);
			// The alert text and the "push_description" text are passed as separate arguments,
			// with the sound and the launch intent.
			MelrerelManager.SendNotification(id, title, messageText, message, sound, intentToLaunch);
			
		}
	}

	/**
	 * The REGISTERED_ON_MELREREL flag is set only on a true result. A client exception propagates
	 * to the caller.
	 */
	private void registerOnSite(String registationId) throws MelrerelClientException {		
		Utils.Debug("Setup DEBUG: 4/5 - register on melrerel server");
		boolean registrationResult = MelrerelManager.getClient().registerDevice(registationId); 
		Utils.Debug("Setup DEBUG: 5/5 - registered on melrerel server, result=" + registrationResult);
		if (registrationResult) {
			MelrerelManager.setConfiguration(MelrerelManager.REGISTERED_ON_MELREREL, true);
		}
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Utils.Debug("Setup DEBUG: 3/5 - registered in GCM, got id " + registrationId);
		try {
			// A MelrerelClientException is written only in debug mode. A failed server
			// registration therefore leaves REGISTERED_ON_MELREREL unset with no other trace.
			registerOnSite(registrationId);
		} catch (MelrerelClientException e) {
			Utils.DebugException(e);
		}
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		Utils.Log("Unregistered : " + registrationId);		
	}

}
