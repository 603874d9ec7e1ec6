/*
 * Stand-in for the old GCM client library's GCMBroadcastReceiver: it hands GCM's intents to the
 * app's service that extends GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startService(context, intent, GCMBaseIntentService.class);
	}

	/** Starts the service of this package that extends base with the intent. */
	public static void startService(Context context, Intent intent, Class<?> base) {
		try {
			for (ServiceInfo service : context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
				if (base.isAssignableFrom(Class.forName(service.name))) {
					context.startService(new Intent(intent).setClassName(context, service.name));
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No service extends " + base.getName());
	}
}
