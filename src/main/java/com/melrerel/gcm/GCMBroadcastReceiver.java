package com.melrerel.gcm;

import android.content.Context;

/**
 * Hands GCM's registration and message intents to the SDK's GCMIntentService.
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
