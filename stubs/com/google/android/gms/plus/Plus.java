/*
 * Stand-in for Google Play services' Google+ API: the account of a connected client.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api("Plus.API");

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static class Account {

		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		/** Forgets the account the client chose, which leaves it without a connection. */
		public void clearDefaultAccount(GoogleApiClient client) {
			client.disconnect();
		}
	}
}
