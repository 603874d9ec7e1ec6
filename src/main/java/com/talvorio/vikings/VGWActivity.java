/*
 * Main Unity activity that adds push registration, Google sign-in and Play Games achievements and
 * leaderboards, mostly through static methods that Unity can call. On create it registers with
 * GCM: a registration id cached in private preferences is reused only while the stored app version
 * code matches, otherwise a background task fetches a new token, sends it to Unity and stores it.
 * It then builds one static GoogleApiClient; ConnectGoogle starts the sign-in activity,
 * onActivityResult passes the result to handleSignInResult, which connects the client, and
 * onConnected reports success. Every result reaches Unity through SendToUnity as an object name, a
 * method name and a string.
 */
package com.talvorio.vikings;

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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VGWActivity extends UnityPlayerActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  /**
   * Captured on focus gain so the static HideBars can reapply immersive flags later; null until
   * the window first gains focus.
   */
  static View decorView = null;


  /**
   * Tag used on log messages.
   */
  static final String TAG = "GCMeverydayiplay";
  /**
   * Sender id passed to InstanceID.getToken when requesting a registration token.
   */
  static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

  /**
   * Request codes for the Play Games screens; onActivityResult acts only on RC_SIGN_IN, so results
   * arriving with these codes are ignored.
   */
  protected static final int REQUEST_LEADERBOARD = 4;


  static GoogleCloudMessaging gcm;
  static AtomicInteger msgId = new AtomicInteger();
  static SharedPreferences prefs;
  /**
   * Filled by GetContext from UnityPlayer.currentActivity and reused by every static helper; the
   * background registration task also stores preferences through this field.
   */
  static Context context;

  /**
   * Current registration token, shared by registerGCM, Create and the background task that
   * overwrites it once a token arrives.
   */
  public static String regid;
  public static final String PROPERTY_REG_ID = "RegistrationIDGCM";
  /**
   * The version code stored next to the id lets getRegistrationId discard an id that was saved by
   * a different build.
   */
  private static final String PROPERTY_APP_VERSION = "appVersion";
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * Shared by the resolution intent in onConnectionFailed and the sign-in intent from
   * ConnectGoogle, so both results end in handleSignInResult.
   */
  private static final int RC_SIGN_IN = 0;

  // Client used to interact with Google APIs.
  private static GoogleApiClient mGoogleApiClient;

  // Are we currently resolving a connection failure?
  private boolean mIntentInProgress;

  private static String my_android_id = "";
  /**
   * Filled by a successful sign-in and cleared by DisconnectGoogle; GetUserID returns mEmail while
   * the client is connected.
   */
  private static String mEmail;
  private static String mId;
  private static String mIdToken;

  private static GoogleSignInOptions mGSO;

  public static final String EXTRA_MESSAGE = "message";

  protected static final int REQUEST_ACHIEVEMENTS = 3;

  /**
   * Casts the cached context, so it works only while that context is this activity; returns null
   * before any activity exists.
   */
  static public VGWActivity GetVGWActivity() {
    return (VGWActivity) GetContext();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerGCM();
    // The client is only built here; it first connects after a successful sign-in result.
    InitializeGoogleApiClient();
  }

  @Override
  @SuppressLint("InlinedApi")
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Navigation is hidden first, and then the full immersive set below replaces it; that second
    // step runs whether or not the window has focus.
    if (hasFocus) {
      decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // This local shadows the static field, so only the block above updates the view used by
    // HideBars.
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    decorView.setSystemUiVisibility(uiOptions);
  }

  /**
   * Reapplies immersive full-screen flags to the captured view and does nothing before the first
   * focus gain; since it touches a view, callers must be on the UI thread.
   */
  @SuppressLint("InlinedApi")
  public static void HideBars() {
    if (decorView != null) {
      decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  protected void onDestroy() {
    // Disconnects the shared static client before teardown; a new client is built only by the next
    // onCreate.
    mGoogleApiClient.disconnect();
    super.onDestroy();
  }

  /**
   * If a valid cached id exists, it is sent to Unity at once; otherwise registration starts, and
   * the background task sends the same string when the token arrives.
   */
  public static void Create(){
    regid = getRegistrationId(GetContext());
    // getRegistrationId signals a missing or outdated id by returning the "" literal itself, which
    // this reference comparison matches.
    if(regid =="")
    {
      Log.e(TAG, "Register");
      Register();
    }
    else {
      Log.e(TAG, "GCM Send To Unity");
      SendToUnity("PushNotificationAndroid", "ReceiveRegID", GetDevID() + "#DEV#" + regid);
    }
  }
  /**
   * Called from onCreate; unlike Create it does not tell Unity about a valid cached id and reports
   * only newly fetched tokens. regid stays null when Play Services is unavailable.
   */
  public static void registerGCM() {
    regid = null;

    if (checkPlayServices()) {
      gcm = GoogleCloudMessaging.getInstance(GetContext());

      regid = getRegistrationId(GetContext());

      if(regid =="") {
        Register();
      }

    } else {
      Log.e(TAG, "No valid Google Play Services APK found.");
    }
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to download the APK from
   * the Google Play Store or enable it in the device's system settings.
   */
  private static boolean checkPlayServices() {
    // Returns false when there is no context, and also for any code other than success, even after
    // showing the recovery dialog, so registration is skipped for this launch.
    boolean result = false;
    if (GetContext() != null) {
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GetContext());
      if (resultCode != ConnectionResult.SUCCESS) {
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
          // The dialog's result comes back with request code 9000, which onActivityResult does not
          // act on.
          GooglePlayServicesUtil.getErrorDialog(resultCode, UnityPlayer.currentActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
          Log.e(TAG, "This device is not supported.");
        }
      } else {
        result = true;
      }
    }
    return result;
  }

  /**
   * Gets the current registration ID for application on GCM service.
   * <p>
   * If result is empty, the registration has failed.
   *
   * @return registration ID, or empty string if there is no existing
   * registration ID.
   */
  private static String getRegistrationId(Context context) {
    SharedPreferences prefs = getGCMPreferences(context);
    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    if (registrationId == null || registrationId == "") {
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
    // One preferences file, named after this class's simple name and private to the app.
    return context.getSharedPreferences(VGWActivity.class.getSimpleName(),
            Context.MODE_PRIVATE);
  }

  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private static int getAppVersion(Context context) {
    // The app queries its own package here; the checked exception is turned into an unchecked one
    // so callers need no handler.
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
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

  public static void Register() {
    Log.i(TAG, "Register");
    registerInBackground();
  }
  /**
   * Runs the blocking token request on an AsyncTask worker thread. On success the token goes to
   * Unity and then into preferences; on IOException only a log line is written and nothing is
   * stored, so the next launch tries again.
   */
  private static void registerInBackground() {
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String msg = "";
        try {
          InstanceID instanceID = InstanceID.getInstance(GetContext());

          Log.i(TAG, "Register 2");
          // Blocks on the network; it requests a token for SENDER_ID in the GCM instance-id scope.
          regid = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
          msg = "Device registered, registration ID=" + regid;
          Log.i(TAG, "Register 2 Device registered");
          // Unity receives the id before it is persisted.
          sendRegistrationIdToBackend();

          // Persist the regID - no need to register again.
          storeRegistrationId(context, regid);
        } catch (IOException ex) {
          msg = "Error :" + ex.getMessage();

          Log.e(TAG, "doInBackground Error :" + ex.getMessage());
        }
        return msg;
      }

      @Override
      protected void onPostExecute(String msg) {
      }
    }.execute(null, null, null);
  }

  /**
   * Sends the device ID and the registration ID to Unity.
   */
  private static void sendRegistrationIdToBackend() {
    // The message is the first six characters of the Android id, the literal #DEV#, then the
    // token: device id a1b2c3d4e5 and token T give a1b2c3#DEV#T.
    SendToUnity("PushNotificationAndroid", "ReceiveRegID", GetDevID() + "#DEV#" + regid);
  }

  /**
   * Stores the registration ID and the app versionCode in the application's
   * {@code SharedPreferences}.
   *
   * @param context application's context.
   * @param regId   registration ID
   */
  public static void storeRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getGCMPreferences(context);
    int appVersion = getAppVersion(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PROPERTY_REG_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    // commit writes synchronously; when called from registerInBackground this runs on the worker
    // thread.
    editor.commit();
  }

  /**
   * Builds the shared static client without connecting it; each new activity instance replaces the
   * client left by the previous one.
   */
  protected void InitializeGoogleApiClient() {
    // Request the user's email with Google Sign-In.
    mGSO = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();

    // Build GoogleAPIClient with the Google Sign-In API and the above options.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)               // this activity implements ConnectionCallbacks
            .addOnConnectionFailedListener(this)        // this activity implements OnConnectionFailedListener
            .addApi(Auth.GOOGLE_SIGN_IN_API, mGSO)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .build();
    Log.i(TAG, "InitializeGoogleApiClient: with Auth.GOOGLE_SIGN_IN_API, Games.API.");

  }
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Only one resolution is started at a time. The flag is cleared when its result returns or
    // when launching it throws.
    if (!mIntentInProgress && result.hasResolution()) {
      try {
        mIntentInProgress = true;
        startIntentSenderForResult(
                result.getResolution().getIntentSender(),
                RC_SIGN_IN,
                null,
                0,
                0,
                0);
      }
      catch(IntentSender.SendIntentException e) {
        mIntentInProgress = false;
        // After a failed launch the client is asked to connect again in optional sign-in mode, and
        // Unity gets the error text.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        Log.e(TAG, "onConnectionFailed: " + e);
        SendToUnity("AndroidSocialConnector", "TryConnectResponse", "Error: " + e);
      }
    } else {
      // Reached when a resolution is already running or the failure offers none; Unity gets an
      // error string in both cases.
      Log.i(TAG, "onConnectionFailed2 ");
      SendToUnity("AndroidSocialConnector", "TryConnectResponse", "Error: mIntentInProgress == null");
    }
  }
  /**
   * On success it stores the account's email, id and token in static fields and connects the
   * client, and onConnected then reports "1" to Unity; on failure it reports "0" directly.
   */
  private void handleSignInResult(GoogleSignInResult result) {
    // A result intent without data gives no result, which counts as a failed sign-in.
    Log.d(TAG, "handleSignInResult:" + (result != null && result.isSuccess()));
    if (result != null && result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();
      mEmail = acct.getEmail();
      mId = acct.getId();
      mIdToken = acct.getIdToken();

      Log.i(TAG, "onConnected: id=" + acct.getId() + " email=" + mEmail);
      // The success reply to Unity waits for this connection and arrives through onConnected.
      mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    } else {
      SendToUnity("AndroidSocialConnector", "TryConnectResponse", "0");
    }
  }
  @Override
  public void onConnected(Bundle connectionHint) {

    Log.i(TAG, "onConnected: " + mEmail);
    SendToUnity("AndroidSocialConnector", "TryConnectResponse", "1");
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only sign-in results are handled; clearing the flag here lets onConnectionFailed start
    // another resolution later.
    if (requestCode == RC_SIGN_IN) {
      mIntentInProgress = false;
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // The connection to Google Play services was lost for some reason.
    Log.i(TAG, "onConnectionSuspended: ");
    // Call connect() to get the API client back.
    mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
  }

  /**
   * Returns the stored email only while the client is connected; otherwise null, including when no
   * context exists.
   */
  public static String GetUserID() {
    String userID = null;
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "DisconnectGoogle: CanConnectToPlayServices return 'false'");
    }
    else
    {
      Log.i(TAG, "GetUserID " + mGoogleApiClient.isConnected());
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        userID = mEmail;
      } else if (mGoogleApiClient.isConnecting()) {

      }
    }
    return userID;
  }
  /**
   * True only if the permission is already granted; it never asks the user for it.
   */
  public static boolean CheckPermissions(Context ctx,String permission)
  {
    int permissionCheck = ContextCompat.checkSelfPermission(ctx, permission);
    return permissionCheck == PackageManager.PERMISSION_GRANTED;
  }
  /**
   * Checks only that a context can be obtained, not Play Services availability or connection
   * state.
   */
  public static boolean CanConnectToPlayServices() {
    boolean Result=true;
    if (GetContext()==null){
      Result=false;
      Log.i(TAG, "CanConnectToPlayServices: Context is NULL");
    }
    return Result;
  }
  /**
   * Replies "1" at once when connected and "0" without a context; otherwise it starts the sign-in
   * activity unless a connection is already in progress, in which case the reply comes later from
   * the callbacks.
   */
  static public void ConnectGoogle() {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "ConnectGoogle: CanConnectToPlayServices return 'false'");
      SendToUnity("AndroidSocialConnector", "TryConnectResponse", "0");
    }
    else
    {
      Log.i(TAG, "ConnectGoogle " + mGoogleApiClient.isConnected());
      if(mGoogleApiClient.isConnected()) {
        SendToUnity("AndroidSocialConnector", "TryConnectResponse", "1");
      } else if(!mGoogleApiClient.isConnecting()) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result returns to onActivityResult with RC_SIGN_IN, which requires the cached
        // context to be this activity.
        GetVGWActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
      }
    }
  }
  /**
   * Clears the cached account, signs out and disconnects, so the next ConnectGoogle goes through
   * the sign-in activity again; nothing happens when the client is not connected.
   */
  static public void DisconnectGoogle() {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "DisconnectGoogle: CanConnectToPlayServices return 'false'");
    }
    else
    {
      Log.i(TAG, "DisconnectGoogle: " + mGoogleApiClient.isConnected());
      if (mGoogleApiClient.isConnected()) {
        mEmail = null;
        mId = null;
        mIdToken = null;

        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
      }
    }
  }

  /**
   * Reads Settings.Secure.ANDROID_ID once, caches it, and returns only its first six characters:
   * a1b2c3d4e5f6 gives a1b2c3.
   */
  private static String GetDevID() {
    if (my_android_id == "" || my_android_id == null) {
      my_android_id = Settings.Secure.getString(GetContext().getContentResolver(),
              Settings.Secure.ANDROID_ID);
    }
    return my_android_id.substring(0, 6);
  }

  /**
   * Any exception from UnitySendMessage is logged and swallowed, so callers never see a failed
   * delivery.
   */
  private static void SendToUnity(String object,String function,String message) {
    try {
      UnityPlayer.UnitySendMessage(object, function, message);
    } catch (Exception e) {
      Log.e(TAG, "SendToUnity Eror: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Caches the first non-null UnityPlayer.currentActivity and keeps returning it even if the
   * current activity changes later; returns null without caching when none exists.
   */
  private static Context GetContext() {
    if (context == null) {
      if (UnityPlayer.currentActivity == null) {
        Log.e(TAG, "There is no active Activity!");
        return null;
      } else {
        context = UnityPlayer.currentActivity;
      }
    }
    return context;
  }


  /**
   * Shows a dark dialog with a text field on the UI thread; Ok sends the typed text and Cancel
   * sends an empty string to SaveNewDeviceID, while dismissing it any other way sends nothing.
   */
  public static void ShowDeviceIDPopup() {
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(GetContext(), AlertDialog.THEME_HOLO_DARK);
        alert.setTitle("User ID");
        alert.setMessage("Message");
        final EditText input = new EditText(GetContext());

        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Log.i(TAG, "ShowDeviceIDPopup input: " + input.toString() );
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


  /**
   * Like the other Games calls below, it does nothing unless a context exists and the client is
   * connected; the unlock reports no result to Unity.
   */
  public void UnlockAchievement(String achievementID) {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "UnlockAchievement: CanConnectToPlayServices return 'false'");
    }
    else
    {
      Log.i(TAG, "UnlockAchievement " + achievementID);
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Games.Achievements.unlock(mGoogleApiClient, achievementID);
      }
    }
  }
  /**
   * value is the number of steps added to the achievement, not its new total.
   */
  public void IncrementAchievement(String achievementID, int value) {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "IncrementAchievement: CanConnectToPlayServices return 'false'");
    }
    else {
      Log.i(TAG, "IncrementAchievement " + achievementID);
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Games.Achievements.increment(mGoogleApiClient,
                achievementID, value);
      }
    }
  }

  /**
   * Sets the achievement's step count to value instead of adding to it.
   */
  public void SetAchievementStep(String achievementID,int value) {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "SetAchievementStep: CanConnectToPlayServices return 'false'");
    }
    else {
      Log.i(TAG, "SetAchievementStep " + achievementID);
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Games.Achievements.setSteps(mGoogleApiClient, achievementID, value);
      }
    }
  }
  /**
   * Opens the achievements screen with REQUEST_ACHIEVEMENTS; when the client is not connected,
   * only a log line is written and Unity is not told.
   */
  public void ShowAchievements() {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "ShowAchievements: CanConnectToPlayServices return 'false'");
    }
    else {
      Log.i(TAG, "ShowAchievements");
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
      } else {
        Log.i(TAG, "ShowAchievements Not ConnectedToGoogle");
      }
    }
  }

  /**
   * Submits value as a score on the given leaderboard, fire-and-forget, with nothing reported back
   * to Unity.
   */
  public void SetLeaderboard(String leaderboardID,long value) {

    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "SetLeaderboard: CanConnectToPlayServices return 'false'");
    }
    else {
      Log.i(TAG, "SetLeaderboard " + leaderboardID);
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, value);
      }
    }
  }
  /**
   * Opens one leaderboard's screen with REQUEST_LEADERBOARD; as with ShowAchievements, nothing is
   * shown while the client is disconnected.
   */
  public void ShowLeaderboard(String leaderboardID) {
    if (!CanConnectToPlayServices())
    {
      Log.i(TAG, "ShowLeaderboard: CanConnectToPlayServices return 'false'");
    }
    else {
      Log.i(TAG, "ShowLeaderboard " + leaderboardID);
      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardID), REQUEST_LEADERBOARD);
      } else {
        Log.i(TAG, "ShowLeaderboard Not ConnectedToGoogle");
      }
    }
  }
}
