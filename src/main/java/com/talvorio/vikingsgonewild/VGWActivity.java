/*
 * The activity runs the Unity game and adds two services to it: GCM push registration and Google
 * Plus sign-in. At creation it looks up a registration ID cached in shared preferences together
 * with the app's version code, and registers again in the background when the ID is missing or the
 * version changed. Results go back to Unity by message: the device ID prefix plus the registration
 * ID go to "PushNotificationAndroid", and sign-in outcomes go to "AndroidSocialConnector" as "1",
 * "0" or error text. The public static methods share static fields (context, gcm, regid, the API
 * client), so onCreate must run first for the Google methods to have a client.
 */
package com.talvorio.vikingsgonewild;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.melrerel.Melrerel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the client callbacks itself, so connect results for the shared client arrive on this
 * activity.
 */
public class VGWActivity extends UnityPlayerActivity implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener 
{
	/**
	 * Passed to gcm.register when a new registration ID is requested.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";  
	static final String TAG = "GCMvgw";

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Keys in the preferences file from getGCMPreferences; the version is stored beside the ID so
	 * an ID saved by an older build can be discarded.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code for the Play Services error dialog shown by checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * An empty string means no usable registration; registerGCM sets it to null until the lookup
	 * finishes.
	 */
	public static String regid;
	static GoogleCloudMessaging gcm;
	static Context context;
	static SharedPreferences prefs;	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The client is built here because onDestroy and the static Google methods call
		// mGoogleApiClient without creating it.
		registerGCM();
		InitializeGoogleApiClient();
	}

	@SuppressLint("InlinedApi") 
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The flags are applied again each time the window regains focus, and decorView is kept so
		// HideBars can reuse it.
		if (hasFocus){
			decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@SuppressLint("InlinedApi") 
	public static void HideBars(){
		// decorView is set only by onWindowFocusChanged, so before the first focus this does
		// nothing.
		if (decorView != null){
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onResume()
	{
		super.onResume();
		// Paired with Melrerel.onStop in onPause, so Melrerel sees the game as active only while
		// resumed.
		Melrerel.onStart(); 
	}

	public void onPause()
	{
		super.onPause();
		Melrerel.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Disconnects the shared static client before the activity is torn down.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	static View decorView = null;
	static AtomicInteger msgId = new AtomicInteger();
	/**
	 * Filled lazily by GetDevID from Settings.Secure.ANDROID_ID.
	 */
	private static String my_android_id = "";

	//-----------------------------------------------------------------
	// GCM
	//-----------------------------------------------------------------
	public static void Create(){
		// Unlike registerGCM, an existing ID is sent to Unity at once; a new one is sent by the
		// background task after gcm.register succeeds.
		regid = getRegistrationId(GetContext());	
		if (regid == ""){
			registerInBackground();
		}
		else{
			SendToUnity("PushNotificationAndroid", "ReceiveRegID", GetDevID() + "#DEV#" + regid);
		}
	}

	public static void registerGCM()
	{
		// Reset first so a failed Play Services check leaves null rather than an ID from an
		// earlier call.
		regid = null;
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(GetContext());
			regid = getRegistrationId(GetContext());
			if (regid == ""){
				registerInBackground();
			}
		} else {
			Log.e(TAG, "No valid Google Play Services APK found.");
		}
	}

	private static boolean checkPlayServices() {
		boolean result = false;
		// With no activity available the check returns false without showing any dialog.
		if (GetContext() != null){
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GetContext());
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					// For a recoverable error the user gets Google's dialog on the current Unity
					// activity; the result is still false this time.
					GooglePlayServicesUtil.getErrorDialog(resultCode, UnityPlayer.currentActivity,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.e(TAG, "This device is not supported.");
				}
			}
			else{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == null || registrationId == ""){
			Log.e(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.e(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return context.getSharedPreferences(VGWActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private static void registerInBackground() {
		// gcm.register blocks on the network, so it runs on the AsyncTask thread; onPostExecute
		// ignores the returned message.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						// Create and registerGCM both call GetContext first, which fills the
						// static context used here.
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// If register throws IOException, neither the Unity message nor the store
					// happens, so the next launch tries again.
					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.e(TAG, "doInBackground Error :" + ex.getMessage());
					// If there is an error, don't just keep trying to register.
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	// Pass the device ID and registration ID to Unity.
	private static void sendRegistrationIdToBackend()
	{
		// For an ANDROID_ID starting "a1b2c3" and ID "XYZ" the message is "a1b2c3#DEV#XYZ".
		SendToUnity("PushNotificationAndroid", "ReceiveRegID", GetDevID() + "#DEV#" + regid);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is fine here because this runs inside doInBackground.
		editor.commit();
	}

	//-----------------------------------------------------------------
	// Google Plus
	//-----------------------------------------------------------------
	protected void InitializeGoogleApiClient()
	{
		// Only built here; connect is called later by ConnectGoogle, onActivityResult,
		// onConnectionSuspended or the failed-resolution path.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.build();	

		Log.i(TAG, "InitializeGoogleApiClient: " + Plus.SCOPE_PLUS_LOGIN.toString());
	}
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;

	/* Keep track of the Google API Client instance */
	private static GoogleApiClient mGoogleApiClient;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// mIntentInProgress stops a second resolution from starting while one is open;
		// onActivityResult clears it.
		if (!mIntentInProgress && result.hasResolution()) {
			try {
				mIntentInProgress = true;
				// Starts Google's resolution screen; its outcome comes back to onActivityResult
				// with RC_SIGN_IN.
				startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// The intent was cancelled before it was sent. Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();

				Log.e(TAG, "onConnectionFailed: " + e);
				SendToUnity("AndroidSocialConnector", "TryConnectResponse", "Error: " + e);
			}
		} else {
			Log.i(TAG, "onConnectionFailed2 ");
			// Reached both when a resolution is already pending and when the failure has no
			// resolution.
			SendToUnity("AndroidSocialConnector", "TryConnectResponse", "Error: mIntentInProgress == null");
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected: " + Plus.AccountApi.getAccountName(mGoogleApiClient));
		SendToUnity("AndroidSocialConnector", "TryConnectResponse", "1");
	}

	private boolean mIntentInProgress;
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only sign-in results are handled; other request codes fall through.
		if (requestCode == RC_SIGN_IN) {
			try{
				mIntentInProgress = false;
				Log.i(TAG, "onActivityResult requestCode: " + requestCode + ", responseCode: " + responseCode);
				if (responseCode == RESULT_OK) {
					Log.i(TAG, "onActivityResult Connected ");
					// Unity gets "1" right away, and onConnected sends "1" again once the
					// reconnect finishes.
					mGoogleApiClient.connect();
					SendToUnity("AndroidSocialConnector", "TryConnectResponse", "1");
				}else{
					Log.i(TAG, "User cancel connection ");
					SendToUnity("AndroidSocialConnector", "TryConnectResponse", "0");
				}
			}catch(Exception e){
				Log.e(TAG, "onActivityResult Exception: " + e);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "onConnectionSuspended: ");
		// Reconnects at once whatever the suspension cause.
		mGoogleApiClient.connect();
	}

	public static String GetUserID() {
		String result = null;
		Log.i(TAG, "GetUserID " + mGoogleApiClient.isConnected());

		// The account name is returned only while connected; otherwise the result stays null.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			result = Plus.AccountApi.getAccountName(mGoogleApiClient);
		}
		else if (mGoogleApiClient.isConnecting()){
		}
		return result;
	}

	public static void ConnectGoogle() {
		Log.i(TAG, "ConnectGoogle " + mGoogleApiClient.isConnected());
		// When already connected Unity is answered at once; otherwise the answer comes later
		// through onConnected or onConnectionFailed, and a connect already in progress is left
		// alone.
		if (mGoogleApiClient.isConnected()){
			SendToUnity("AndroidSocialConnector", "TryConnectResponse", "1");
		}
		else if (!mGoogleApiClient.isConnecting()){
			mGoogleApiClient.connect();
		}
	}

	public static void DisconnectGoogle(){
		Log.i(TAG, "DisconnectGoogle: " + mGoogleApiClient.isConnected());
		if (mGoogleApiClient.isConnected()){
			// Clears the default account before disconnecting so the next connect does not reuse
			// the chosen account silently.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();		
		}
	}

	private static String GetDevID(){
		if (my_android_id =="" || my_android_id == null){
			my_android_id = Settings.Secure.getString(GetContext().getContentResolver(),
					Settings.Secure.ANDROID_ID); 
		}
		// Only the first six characters are used, and the ID is fetched once then kept in
		// my_android_id.
		return my_android_id.substring(0, 6);
	}

	private static void SendToUnity(String object, String function, String message)
	{
		try{
			// Failures are logged and swallowed so callbacks and the background task go on when
			// Unity cannot be reached.
			UnityPlayer.UnitySendMessage(object, function, message);
		}catch(Exception e){
			Log.e(TAG, "SendToUnity Eror: " + e);
			e.printStackTrace();
		}
	}

	static Context GetContext(){
		// The context is taken from UnityPlayer.currentActivity once and kept; with no activity,
		// null is returned and nothing is cached.
		if (context == null){
			if (UnityPlayer.currentActivity != null){
				context = UnityPlayer.currentActivity;
			}
			else{
				Log.e(TAG, "There is no active Activity!");
				return null;
			}
		}
		return context;
	}


	public static void ShowDeviceIDPopup() {

		// The dialog is built on the UI thread because views can only be created there.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder alert = new AlertDialog.Builder(GetContext(), AlertDialog.THEME_HOLO_DARK);

				alert.setTitle("User ID");
				alert.setMessage("Message");

				// Set an EditText view to get user input 
				final EditText input = new EditText(GetContext());
				alert.setView(input);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(TAG, "ShowDeviceIDPopup input: " + input.toString());
						// The typed text goes to Unity; Cancel sends an empty string, so Unity
						// receives "" for a cancelled dialog.
						UnityPlayer.UnitySendMessage("PushNotificationAndroid", "SaveNewDeviceID", input.getText().toString());
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UnityPlayer.UnitySendMessage("PushNotificationAndroid", "SaveNewDeviceID", "");
					}
				});

				alert.show();

			}
		});
	}

}
