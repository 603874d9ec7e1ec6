/*
 * Stand-in for Google Play services' GoogleApiClient, on a device that has Play services. A
 * connection needs a Google account: the one of the last sign-in (Auth.GoogleSignInApi), else
 * one on the device. Without either it fails with a resolution that adds an account. The
 * callbacks arrive on the main thread, as Play services sends them.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public static final int SIGN_IN_MODE_OPTIONAL = 2;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			// Replaces any earlier callbacks, whereas Play services keeps every listener
			// registered.
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		/**
		 * Ignores the API, unlike Play services, whose build fails when no API was added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private boolean connecting;
	private String accountName;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		if (connecting || accountName != null) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				accountName = findAccount();
				if (accountName != null) {
					// Throws NullPointerException if no callbacks were added; Play services allows
					// a client without them.
					callbacks.onConnected(null);
				} else {
					PendingIntent addAccount = PendingIntent.getActivity(context, 0,
							new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				}
			}
		});
	}

	/**
	 * The sign-in mode is ignored here.
	 */
	public void connect(int signInMode) {
		connect();
	}

	public void disconnect() {
		accountName = null;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The connected account's name, or null. */
	public String getAccountName() {
		return accountName;
	}

	private String findAccount() {
		GoogleSignInAccount signedIn = Auth.GoogleSignInApi.getSignedInAccount();
		if (signedIn != null) {
			return signedIn.getEmail();
		}
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
