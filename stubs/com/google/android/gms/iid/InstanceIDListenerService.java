/*
 * Stand-in for Google Play services' InstanceIDListenerService: started when Play services
 * refreshes the tokens, it drops the old ones and calls onTokenRefresh on its worker thread.
 */
package com.google.android.gms.iid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class InstanceIDListenerService extends IntentService {

	public InstanceIDListenerService() {
		super("InstanceIDListenerService");
	}

	public void onTokenRefresh() {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getSharedPreferences(InstanceID.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		onTokenRefresh();
	}
}
