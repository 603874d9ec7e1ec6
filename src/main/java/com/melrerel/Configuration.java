package com.melrerel;

import com.melrerel.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class holds the configuration key words and values used within the SDK.
 *
 */
public abstract class Configuration {
	
	/**
	 * This variable holds the application sdk key.
	 * To set it up use SetAppSDKKey() method 
	 */
	private static String AppSDKKey = null;
	/**
	 * This variable holds the application secret key.
	 * To set it up use SetAppSecretKey() method 
	 */
	private static String AppSecretKey = null;
	/**
	 * The key word in the configuration of the application id.
	 */
	public static final String APP_ID = "AppID";

    /**
     * This variable holds the activity class name to open when starting from notification
     */
    private static String AppDefaultActivityClass = null;

	/**
	 * This variable holds the version number of the current application
	 */
	protected static String AppVersion = null;
	/**
	 * This variable holds the version number of the current application client (app client -> melrerel / melrerel sdk -> application mobile client)
	 */
	public static String AppClientVersion = null;

	/**
	 * This variable indicates if inbox is used
	 */
	private static boolean MelrerelInboxEnable = true;
	/**
	 * The inbox message timeout
	 */
	protected static long AppInboxMessageTimeout = 1000;
	/**
	 * The key word in the configuration of the title of the inbox message box on the server
	 */
	public static final String MAILBOX_TITLE = "mailboxTitle";
	/**
	 * The key word in the configuration to determine if message RTL aligment 
	 */
	public static final String RTL = "RTL";
	/**
	 * The key word in the configuration to determine if more apps should be enabled
	 */
	public static final String MORE_APPS_ENABLED = "moreAppsEnabled";
	/**
	 * The key word in the configuration to determine if feedback should be enabled
	 */
	public static final String FEEDBACK_ENABLED = "feedbackEnabled";
	/**
	 * The key word in the configuration to determine push notification project ID
	 */
	public static final String PROJECT_ID = "projectId";
	/**
	 * The key word in the configuration to determine push enabled
	 */
	public static final String PUSH_ENABLED = "pushEnabled";
	/**
	 * The key word in the configuration to determine vibrate enabled
	 */
	public static final String VIBRATE_ENABLED = "vibrateEnabled";
	/**
	 * The key word in the configuration to determine sound enabled
	 */
	public static final String SOUND_ENABLED = "soundEnabled";
	
	/**
	  * Act as a getter for retrieving the application sdk key
	  * @return Application sdk key.
	  */
	 public static String GetAppSDKKey() { return(AppSDKKey); }
	 /**
	  * Act as a setter for setting the application sdk key 
	  * @param value the new application sdk key
	  */
	 public static void SetAppSDKKey(String value) { if (value != null) { AppSDKKey = value.trim(); } else { Utils.Log("Invalid SetAppSDKKey"); } }
	 /**
	  * Act as a getter for retrieving the application version
	  * @return Application version.
	  */
	 public static String GetAppVersion() { return(AppVersion); }
 	/**
	 * @return The mAppSecret
	 */
	public static String GetAppSecretKey() { return(AppSecretKey); }
	/**
	  * Act as a setter for setting the application secret key 
	  * @param value the new application secret key
	  */
	 public static void SetAppSecretKey(String value) { if (value != null) { AppSecretKey = value.trim(); } else { Utils.Log("Invalid SetAppSecretKey"); } }
	 /**
	  * Returns the activity class name to open in notification
	  * @return - The activity class name to open
	  */
	 public static String GetAppDefaultActivityClass() { return(AppDefaultActivityClass); }
	 /**
	  * Act to set the notification default activity to open on start from notification
	  */
	 public static void SetAppDefaultActivityClass(String value) { AppDefaultActivityClass = value; }
	 /**
	  * Act as a setter if the disable the inbox
 	  * @param value true of false 
	  */
	 public static void SetAppNoInbox(boolean value) { SetMelrerelInboxEnable(!value); }

	/**
	  * Act as a setter if the disable the inbox
 	  * @param value true of false 
	  */
	 public static void SetMelrerelInboxEnable(boolean value) { MelrerelInboxEnable = value; }

	/**
	  * Act as a getter to check if the inbox is needed
 	  * @return The Get current inbox status
	  */
	 public static boolean GetAppNoInbox() { return(!GetMelrerelInboxEnable()); }
	/**
	  * Act as a getter to check if the inbox is needed
 	  * @return The Get current inbox status
	  */
	 public static boolean GetMelrerelInboxEnable() { return(MelrerelInboxEnable); }
	 /**
	  * Act as a getter to retrieve the maximum download time of the inbox (message loader)
	  * @return Message download timeout value
	  */
	 public static long GetAppInboxMessageTimeout() {
		 return(AppInboxMessageTimeout); 
	 }
	/**
	 *  Act as a getter for retrieving the application client version
	  * @return the appClientVersion
	  */
	public static String getAppClientVersion() {
		return Configuration.AppClientVersion;
	}
	/**
	 * Act as a setter for setting the application client version
	 * @param appClientVersion The appClientVersion as string
	 */
	public static void setAppClientVersion(String appClientVersion) {
		Configuration.AppClientVersion = appClientVersion;
	}	
	
	public boolean getServerConfiguration() throws MelrerelClientException{
		boolean configReceived = false;

		try {
			// Get the server configuration
			JSONObject serverConfiguration = MelrerelManager.getClient().getApplicationConfiguration();

			if (serverConfiguration != null){
				// Read the configuration values
				Long appId = serverConfiguration.getLong(APP_ID);
				String mailboxTitle = serverConfiguration.getString(MAILBOX_TITLE);
				boolean rtl = serverConfiguration.getBoolean(RTL);
				boolean moreAppsEnabled = serverConfiguration.getBoolean(MORE_APPS_ENABLED);
				boolean feedbackEnabled= serverConfiguration.getBoolean(FEEDBACK_ENABLED);
				String projectId= serverConfiguration.getJSONObject("android").getString(PROJECT_ID); // Push project ID
				
				// Save values in preferences
				MelrerelManager.setConfiguration(APP_ID, appId);
				MelrerelManager.setConfiguration(MAILBOX_TITLE, mailboxTitle);
				MelrerelManager.setConfiguration(RTL, rtl);
				MelrerelManager.setConfiguration(MORE_APPS_ENABLED, moreAppsEnabled);
				MelrerelManager.setConfiguration(FEEDBACK_ENABLED, feedbackEnabled);
				MelrerelManager.setConfiguration(PROJECT_ID, projectId);

				configReceived = true;
				
				// Save timestamp of configuration update
				MelrerelManager.setConfiguration("configuration_values_timestamp", (new Date()).getTime());
				
			}
		}	catch (JSONException e){
			// Use previously set configuration default values
			Utils.Debug("getServerConfiguration error - using default values");
			Utils.DebugException(e);
		}
		return configReceived;
	}

	public void setAppVersion(int versionCode) {
		AppVersion = String.valueOf(versionCode);		
	}
}
