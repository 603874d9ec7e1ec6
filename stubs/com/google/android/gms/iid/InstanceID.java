/*
 * Stand-in for Google Play services' InstanceID: a token for each sender and scope, made once
 * and kept until Play services refreshes the tokens (InstanceIDListenerService).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	static final String PREFERENCES = "com.google.android.gms.iid";

	private final SharedPreferences tokens;

	private InstanceID(Context context) {
		tokens = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = authorizedEntity + "|" + scope;
		String token = tokens.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			tokens.edit().putString(key, token).commit();
		}
		return token;
	}
}
