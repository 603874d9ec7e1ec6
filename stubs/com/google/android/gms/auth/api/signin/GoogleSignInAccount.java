/*
 * Stand-in for Google Play services' GoogleSignInAccount.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Lacks Play services' display name and photo.
 */
public class GoogleSignInAccount {

	private final String email;
	private final String id;
	private final String idToken;

	GoogleSignInAccount(String email, String id, String idToken) {
		this.email = email;
		this.id = id;
		this.idToken = idToken;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}
