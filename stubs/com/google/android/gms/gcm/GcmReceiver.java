/*
 * Stand-in for Google Play services' GcmReceiver: it hands each GCM message to the app's service
 * whose manifest entry takes com.google.android.c2dm.intent.RECEIVE.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(GoogleCloudMessaging.ACTION_RECEIVE).setPackage(context.getPackageName()), 0);
		if (services.isEmpty()) {
			throw new IllegalStateException("No service takes " + GoogleCloudMessaging.ACTION_RECEIVE);
		}
		context.startService(new Intent(intent).setClassName(context, services.get(0).serviceInfo.name));
	}
}
