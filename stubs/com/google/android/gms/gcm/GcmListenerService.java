/*
 * Stand-in for Google Play services' GcmListenerService: each GCM message that GcmReceiver
 * hands it reaches onMessageReceived, on the service's worker thread.
 */
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {

	public GcmListenerService() {
		super("GcmListenerService");
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String from = data.getString("from");
		data.remove("from");
		onMessageReceived(from, data);
	}
}
