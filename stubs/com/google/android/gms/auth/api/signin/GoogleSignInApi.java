/*
 * Stand-in for Google Play services' GoogleSignInApi. The sign-in screen answers with the
 * signed-in account in its result intent ("email", "id", "idToken"); that account stays signed
 * in on this device until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private volatile GoogleSignInAccount signedIn;

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	/** Null when no result intent came back. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null) {
			return null;
		}
		GoogleSignInAccount account = null;
		if (data.getStringExtra("email") != null) {
			account = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("id"),
					data.getStringExtra("idToken"));
			signedIn = account;
		}
		return new GoogleSignInResult(account);
	}

	public void signOut(GoogleApiClient client) {
		signedIn = null;
	}

	/** The account signed in on this device, or null. */
	public GoogleSignInAccount getSignedInAccount() {
		return signedIn;
	}
}
