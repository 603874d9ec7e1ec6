/*
 * Stand-in for the old GCM client library's GCMBaseIntentService: it dispatches each intent
 * that GCMBroadcastReceiver hands it to onRegistered, onError, onUnregistered or onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else {
				// Every registration error ends here. The GCM client library first passes a
				// SERVICE_NOT_AVAILABLE error to onRecoverableError and retries with backoff.
				onError(context, intent.getStringExtra("error"));
			}
		}
	}
}
