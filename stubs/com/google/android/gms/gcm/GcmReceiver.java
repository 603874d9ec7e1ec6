/*
 * Stand-in for Google Play services' GcmReceiver: it hands each GCM message to the app's
 * service that extends GcmListenerService.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMBroadcastReceiver.startService(context, intent, GcmListenerService.class);
	}
}
