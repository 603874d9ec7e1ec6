/*
 * Forwards each received intent, with its action and extras copied, to this package's
 * GCMIntentService by starting that service.
 */
package com.talvorio.vikingsgonewild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each GCM message on to GCMIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
	}
}
