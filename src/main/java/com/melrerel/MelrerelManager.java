package com.melrerel;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.utils.ObjectSerializer;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is a singleton class which is used to handle the communication with the
 * users, the server and feedback process.</br>
 * This class should not be use directly, all operations are performed
 * through the Melrerel.java class.
 */
@SuppressLint("DefaultLocale")
public class MelrerelManager {

    private static final String TAG = "MelrerelManager";

    /**
     * The SDK serial version
     */
    public static final String VERSION = "1.23";

    public static final int VERSION_CODE = 6;
    /**
     * The preference that indicates the value of inbox status, observed by
     * messagebox
     */
    public static final String INBOX_STATUS = "MELREREL_INBOX_STATUS";

    /**
     * Application key for registration status of the device on the server, for
     * device observing
     */
    public static final String REGISTERED_ON_MELREREL = "REGISTERED_ON_MELREREL";
    /**
     * The host name of the service site
     */

    public static String baseUrl                     = System.getProperty("melrerel.baseUrl", "https://saas.sdkvendor.example/");
    private static String url                        = baseUrl + "api/";


    /**
     * The URI of the feedback service
     */
    public static String           feedbackUrl                  = baseUrl + "AppBoxWebClient/feedback/feedback.aspx";

    /**
     * The URI of the more apps service
     */
    public static String           moreAppsUrl                  = baseUrl + "/MoreApps/";
    /**
     * The context of the singleton
     */
    static Context                 mContext;
    /**
     * The context of the library, in some cases might be different from the
     * singleton context
     */
    static Context                 mSDKContext;
    /**
     * The configuration singleton
     */
    static Configuration           mConfiguration;
    /**
     * The melrerel client that performs the actual communication
     */
    private static MelrerelClient   client;
    /**
     * The layout identifier prefix of the application layout configurations
     */
    public static final String     LAYOUT_PREFIX                = "melrerel";

    /**
     * The layout identifier of the custom melrerel layout configurations
     */
    public static final String     LAYOUT_CUSTOM_PREFIX         = "custom";

    /**
     * The layout identifier of the default melrerel layout configurations
     */
    public static final String     LAYOUT_DEFAULT_PREFIX        = "default";

    /**
     * A hashmap that holds the layout resources ids - for performance enhancement
     */
    static HashMap<String, Integer> layoutResources              = new HashMap<String, Integer>();

    /**
     * The intent application key of the inbox update
     */
    public static final String     INBOX_UPDATED                = "MELREREL_INBOX_UPDATE";

    /**
     * The database helper singleton (that might handle synchronize operations
     * of the service)
     */
    private static DatabaseHelper  databaseHelper;

    /**
     * Flag indication to printout debug messages
     */
    private static boolean         DEBUG                        = false;

    /**
     * The server listen connection timeout
     */
    private static final int       CONNECTION_TIMEOUT           = 10000;

    /**
     * The delay taken between message downloads from the server (only in low
     * messages load)
     */
    private static final int       MESSAGE_LOAD_TRY_WAIT        = 1000;

    /**
     * The number of download tries of new messages in case of failures
     */
    private static final int       MESSAGE_LOAD_TRY_NUMBER      = 3;

    /**
     * The Melrerel API instance
     */
    private static Melrerel             mApi;
    static boolean                 mReady                       = false;

    /**
     * Stores whether push is enabled
     */
    @SuppressWarnings("deprecation")
    public void SetPushEnabled(boolean mEnabled) {
    	setConfiguration(Configuration.PUSH_ENABLED, mEnabled);
    }

    @SuppressWarnings("deprecation")
    public void SetSoundEnabled(boolean mEnabled) {
    	setConfiguration(Configuration.SOUND_ENABLED, mEnabled);
    }

    @SuppressWarnings("deprecation")
    public void SetVibrateEnabled(boolean mEnabled) {
    	setConfiguration(Configuration.VIBRATE_ENABLED, mEnabled);
    }

    /**
     * @return The server url
     */
    public static String GetUrl() {
        return url;
    }

    @SuppressLint("DefaultLocale")
    public static void SendNotification(long index, String mTitle,
            String mTicker, String mText, String mSound, Intent intent) {
        NotificationManager nmn = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Integer iconId = getResourceId("icon");
        int icon = iconId != null ? iconId.intValue() : getContext().getApplicationInfo().icon;
        long when = System.currentTimeMillis();       
        
        if (mTicker == null) {
            mTicker = mText;
        }
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(icon, mTicker, when);

        // Set the info for the views that show in the notification panel.
        Context context = getContext().getApplicationContext();
        CharSequence contentTitle = mTitle;
        CharSequence contentText = mText;

        // Generate unique action even we won't use it
        String uniqueAction = Long.toString(System.currentTimeMillis());
        intent.setAction(uniqueAction);
        intent.putExtra("OPENED_FROM_NOTIFICATION", true);
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, contentTitle, contentText,
                contentIntent);

        // By default, AutoCancel is false.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Sound
        if (isSoundEnabled() && mSound != null) {
            mSound = mSound.toLowerCase();
            if (mSound.contains(".")) {
                mSound = mSound.substring(0, mSound.lastIndexOf('.')).toLowerCase();
            }
            
            notification.sound = Uri.parse("android.resource://"
                    + getContext().getPackageName() + "/raw/" + mSound);
        }
        // Vibrate
        if (isVibrateEnabled()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        nmn.notify((int) index, notification);
    }

    /**
     * @return The Melrerel mApi singleton instance
     */
    public static Melrerel getApi() {
        return mApi;
    }

    /**
     * @return The AppClientVersion
     */
    public static String getAppClientVersion() {
        return Configuration.getAppClientVersion();
    }

    /**
     * @return The application id
     */
    public static Long getAppId() {
        return getSharedPreferences().getLong(Configuration.APP_ID, 0);
    }

    public static long getAppInboxMessageTimeout() {
        return Configuration.GetAppInboxMessageTimeout();
    }

    /**
     * @return The current application name
     */
    public static String getAppName() {
        String res = null;
        try {
            int appNameResId = getResourceId("app_name").intValue();
            res = getContext().getResources().getString(appNameResId);
        } catch (NullPointerException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            res = null;
        }

        return res;
    }

    /**
     * @return The application sdk key
     */
    public static String getAppSDKId() {
        return Configuration.GetAppSDKKey();
    }

    /**
     * @return The application version name
     */
    public static String getAppVersion() {
        return Configuration.GetAppVersion();
    }

    /**
     * Gets the client to access.
     * 
     * @return The melrerel client
     * @throws MelrerelClientException
     *             When the client was not initialized by demand
     */
    public static MelrerelClient getClient() throws MelrerelClientException {
        if (client == null) {
            throw new MelrerelClientException();
        }
        return client;
    }

    /**
     * @return The connection timeout of the service
     */
    public static int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    /**
     * Gets the parent Melrerel context
     * 
     * @return the context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Retrieves the device's deviceID (pseudo-unique)
     * 
     * @return The device specific id
     */
    public static String getDeviceID() {
        // Uses ANDROID_ID
        String deviceId = Settings.Secure.getString(getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        return (deviceId == null) ? "" : deviceId;
    }

    /**
     * @return The feedback url
     */
    public static String getFeedbackUrl() {
        return feedbackUrl;
    }
    
    /**
     * Gets the database helper singleton if already created or creates new one
     * 
     * @return the database helper singleton instance
     */
    public static DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Gets the resource identifier from the given resource string, as defined
     * for identifying inbox resources. The required resource will be first
     * searched under the custom ids, then the default.
     * 
     * @param resource
     *            The required resource name
     * @param resourceType
     *            The required resource type
     * @return The resource id
     * @throws IdentifierNotFoundException
     *             When neither the custom nor the default resource exists
     */
    private static int getIdentifier(String resource, String resourceType)
        throws IdentifierNotFoundException {
        String defaultResource = LAYOUT_PREFIX + "_" + LAYOUT_DEFAULT_PREFIX
                + "_" + resource;
        String customResource = LAYOUT_PREFIX + "_" + LAYOUT_CUSTOM_PREFIX + "_"
                + resource;

        Resources res = getContext().getResources();
        int id = res.getIdentifier(customResource, resourceType,
                getContext().getPackageName());
        if (id == 0) {
            id = res.getIdentifier(defaultResource, resourceType,
                    getContext().getPackageName());
        }
        if (id == 0) {
            throw new IdentifierNotFoundException("Identifier not found",
                    resourceType, resource);
        }
        
        // Remember (resource, id)
        layoutResources.put(resource, id);

        return id;
    }

    /**
     * Gets the inbox list item layout view of custom inbox message items
     * @return The inbox list item view id
     */
    public static int getInboxListItemView() {
        return getResourceId("inbox_list_item_view").intValue();
    }

    public static String getInboxTitle() {
        return getSharedPreferences().getString(Configuration.MAILBOX_TITLE, "");
    }
    

    /** The layouts ids creation speedup */
    protected static boolean getLayoutIds() {
        boolean result = true;
        
        try {
            // Inbox item layout
            getIdentifier("inbox_list_item_view", "layout");
            // Cross promotions pages
            getIdentifier("feedback_layout", "layout");
            getIdentifier("feedback_progress_bar", "id");
            getIdentifier("feedback_webview", "id");
            getIdentifier("feedback_error_message", "id");            
            getIdentifier("moreapps_layout", "layout");
            getIdentifier("moreapps_progress_bar", "id");
            getIdentifier("moreapps_webview", "id");
            getIdentifier("moreapps_error_message", "id");            
            // Inbox message
            getIdentifier("inbox_message", "layout");
            getIdentifier("inbox_message_progress_bar", "id");
            getIdentifier("inbox_message_error_message", "id");
            getIdentifier("inbox_message_webview", "id");
            // Inbox
            getIdentifier("inbox_layout", "layout");
            getIdentifier("inbox_list", "id");
            getIdentifier("delete_button", "id");
            getIdentifier("inbox_title", "id");            
            getIdentifier("inbox_message_date", "id");
            getIdentifier("inbox_message_title", "id");
            getIdentifier("inbox_message_description", "id");
            getIdentifier("inbox_message_layout", "id");
            getIdentifier("inbox_message_read_color", "color");
            getIdentifier("inbox_message_read_backgound_color", "color");
            getIdentifier("inbox_message_content_read_color", "color");
            getIdentifier("inbox_message_unread_color", "color");
            getIdentifier("inbox_message_unread_backgound_color", "color");
            getIdentifier("inbox_message_content_unread_color", "color");
            getIdentifier("inbox_message_pressed_color", "color");
            getIdentifier("inbox_message_pressed_backgound_color", "color");
            getIdentifier("inbox_message_content_pressed_color", "color");
            // Inbox empty list text
            getIdentifier("empty_inbox", "id");
            // Notification
            getIdentifier("icon", "drawable");
            // Pull To Refresh
            getIdentifier("pull_to_refresh_header", "layout");
            getIdentifier("pull_to_refresh_progress", "id");
            getIdentifier("pull_to_refresh_image", "id");
            getIdentifier("pull_to_refresh_text", "id");
            getIdentifier("pull_to_refresh_updated_at", "id");
            
            getSimpleIdentifier("app_name", "string");
            getSimpleIdentifier("inbox_buttons", "id");
            getSimpleIdentifier("separator", "id");
            getSimpleIdentifier("feedback_button", "id");
            getSimpleIdentifier("moreapps_button", "id");
            
            getSimpleIdentifier("pressed", "color");

        } catch (IdentifierNotFoundException e) {

            Utils.Log("Melrerel layout problem. Could not find resource from type " + e.type + " named " + e.id);
            Utils.Log("Please read documentation regarding to resources requirements");
            result = false;
        }
        
        return result;
    }

    public static int getMessageLoadTries() {
        return MESSAGE_LOAD_TRY_NUMBER;
    }

    public static int getMessageLoadWait() {
        return MESSAGE_LOAD_TRY_WAIT;
    }

    /**
     * @return The more apps url
     */
    public static String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    /**
     * Get timeInApp values
     */
    public static void getOldTimeInApp() {
        mOldTimeInAppT0 = getSharedPreferences().getLong(
                "TimeInAppT0", 0);
        mOldTimeInAppT1 = getSharedPreferences().getLong(
                "TimeInAppT1", 0);

        Utils.Debug("loaded t0 = " + mOldTimeInAppT0 + ", t1 = "
                + mOldTimeInAppT1);
    }

    /**
     * Gets a resource id from the custom resources prefix, if not defined the
     * default one will be returned
     * 
     * @param string
     *            The resource name
     * @return The resource id or null in case such resources is not defined
     */
    public static Integer getResourceId(String string) {
        // Found?
        Integer id = null;

        if (layoutResources.containsKey(string)
                && layoutResources.get(string) != null) {
            id = layoutResources.get(string);
        } else {
            // Not found, initialize & search again
            getLayoutIds();
            if (layoutResources.containsKey(string)
                    && layoutResources.get(string) != null) {
                id = layoutResources.get(string);
            }
        }
        return id;
    }

    public static String getSenderId() {
        String id = null;
        // shared pref allready prepared
        if (getSharedPreferences() != null) {
            id = getSharedPreferences().getString(Configuration.PROJECT_ID, "");
        }

        Utils.Debug("DEBUG - getSenderId1 = " + id);

        return id;
    }

    public static String getSenderId(Context context) {
        // shared pref not yet prepared
        String id = getSharedPreferences(context).getString(
                Configuration.PROJECT_ID, "");

        Utils.Debug("DEBUG - getSenderId2 = " + id);

        return id;
    }

    /**
     * @return The current application configuration as defined on the server
     * @throws MelrerelClientException
     */
    public static boolean getServerApplicationConfiguration()
        throws MelrerelClientException {
        return mConfiguration.getServerConfiguration();
    }

    /**
     * Gets the shared preferences of the Melrerel context
     * 
     * @return The shared preferences instance
     */
    public static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(getContext().getPackageName(),
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context pContext) {
        mContext = pContext;
        return mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
    }

    private static int getSimpleIdentifier(String resource, String resourceType)
        throws IdentifierNotFoundException {

        Resources res = getContext().getResources();
        int id = res.getIdentifier(resource, resourceType, getContext()
                .getPackageName());

        if (id == 0) {
            throw new IdentifierNotFoundException("Identifier not found",
                    resourceType, resource);
        }

        // Remember (resource, id)
        layoutResources.put(resource, id);

        return id;
    }

    /**
     * @return The mAppSecret
     */
    public static String getmAppSecret() {
        return Configuration.GetAppSecretKey();
    }

    /**
     * @return Is debug
     */
    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * 
     * @return Is feedback enabled
     */
    public static boolean isFeedbackEnabled() {
        return getSharedPreferences().getBoolean(Configuration.FEEDBACK_ENABLED, false);
    }

    /**
     * 
     * @return Is more apps enabled
     */
    public static boolean isMoreAppsEnabled() {
        return getSharedPreferences().getBoolean(Configuration.MORE_APPS_ENABLED, false);
    }

    /**
     * 
     * @return Is push enabled
     */
    public static boolean isPushEnabled() {
        return  getSharedPreferences().getBoolean(Configuration.PUSH_ENABLED, true);
    }

    /**
     * 
     * @return Is sound enabled
     */
    public static boolean isSoundEnabled() {
        return getSharedPreferences().getBoolean(Configuration.SOUND_ENABLED, true);
    }

    /**
     * 
     * @return Is vibrate enabled
     */
    public static boolean isVibrateEnabled() {
        return getSharedPreferences().getBoolean(Configuration.VIBRATE_ENABLED, true);
    }

    /**
     * Reregister the device with the server
     * @return - If the device was registered with the server
     * @throws MelrerelClientException
     */
    public static boolean reRegisterDevice() throws MelrerelClientException {
        boolean registration_done = true;

        // Get Device parameters for comparison
        DisplayMetrics met = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getMetrics(met);
        TimeZone tz = TimeZone.getDefault();
        Locale loc = Locale.getDefault();

        // Get previous SharedPreferences

        SharedPreferences prefs = MelrerelManager.getSharedPreferences();

        // Device was definitely registered before and has parameters saved
        if (prefs.getBoolean(REGISTERED_ON_MELREREL, false)) {

            // The strings we will read from preferences
            String prefkey, prefpt, prefapv, prefHardwareType, prefONM;
            String prefCarrierLocale, prefTZNM, prefplatform, prefResolution;
            String curResolution;
            // The Integers we will read
            Integer prefONU, prefTZS, prefDensity;
            // The booleans we will read
            boolean prefdoPush, prefdoSound, prefdoVib;
            long last_change_timestamp, current_change_timestamp;
            // The strings we will calculate
            String curkey, curpt, curapv, curHardwareType, curONM;
            // The Integers we will calculate
            Integer curONU, curTZS, curDensity;
            // The locale parts
            String curCL = loc.toString();
            String curTZ = tz.getID();

            String curapcv = MelrerelManager.getAppClientVersion();
            // The booleans we will calculate
            boolean curdoPush, curdoSound, curdoVib;

            // Get previous values from saved preferences
            prefkey = prefs.getString("registration_values_key", "");
            curkey = MelrerelManager.getDeviceID();

            prefpt = prefs.getString("registration_values_pt", "");
            curpt = GCMRegistrar.getRegistrationId(getContext());

            prefapv = prefs.getString("registration_values_apv", "");
            curapv = MelrerelManager.getAppVersion();

            String prefapcv = prefs.getString(
                    "registration_values_apcv", "");

            prefHardwareType = prefs.getString("registration_values_ht", "");
            curHardwareType = android.os.Build.MODEL;

            prefONM = prefs.getString("registration_values_onm", "");
            curONM = Build.VERSION.RELEASE;

            prefONU = prefs.getInt("registration_values_onu", 0);
            curONU = Build.VERSION.SDK_INT;

            prefCarrierLocale = prefs.getString("registration_values_cl",
                    "");

            prefTZNM = prefs.getString("registration_values_tzn",
                    "");
            prefTZS = prefs
                    .getInt("registration_values_tzs", 0);
            curTZS = tz.getOffset(System.currentTimeMillis()) / 1000;

            prefplatform = prefs.getString("registration_values_platform",
                    "");
            prefResolution = prefs.getString(
                    "registration_values_resolution", "");
            curResolution = met.widthPixels + "x" + met.heightPixels;
            prefDensity = prefs.getInt("registration_values_density", 0);
            curDensity = met.densityDpi;

            // Get previous boolean values from saved preferences
            prefdoPush = prefs.getBoolean("registration_values_doPush",
                    true);
            curdoPush = isPushEnabled();
            prefdoSound = prefs.getBoolean("registration_values_doSound",
                    true);
            curdoSound = isSoundEnabled();
            prefdoVib = prefs.getBoolean("registration_values_doVib", true);
            curdoVib = isVibrateEnabled();

            // Check timestamp of last registration
            last_change_timestamp = getSharedPreferences().getLong(
                    "registration_values_timestamp", 0l);

            // Check file timestamp
            PackageManager pm = getContext().getPackageManager();
            ApplicationInfo appInfo;

            try {
                appInfo = pm.getApplicationInfo(
                        getContext().getPackageName(), 0);

                String appFile = appInfo.sourceDir;
                current_change_timestamp = new File(appFile).lastModified();

            } catch (PackageManager.NameNotFoundException e) {
                // Failed to check last modification time of package file,
                // ruther to reregister
                last_change_timestamp = 0;
                current_change_timestamp = 0;
                Utils.Debug("reRegisterDevice error: failed to get package file timestamp, hence re-registration will occour");
                Utils.DebugException(e);
            }

            // Now check if we need to reregister #1 - if timestamps previously
            // not set in preferences or if installation files changed
            // (including timestamp update) then ReRegister anyway
            if ((last_change_timestamp == 0L)
                    || (current_change_timestamp > last_change_timestamp)
                    || (!prefkey.equals(curkey))
                    || (!prefpt.equals(curpt))
                    || (!prefapv.equals(curapv))
                    || (!prefapcv.equals(curapcv))
                    || (!prefHardwareType.equals(curHardwareType))
                    || (!prefONM.equals(curONM))
                    || (curONU.intValue() != prefONU.intValue())
                    || (!prefCarrierLocale.equals(curCL))
                    || (!prefTZNM.equals(curTZ) || (curTZS.intValue() != prefTZS.intValue()))
                    || (!"Android".equals(prefplatform))
                    || (!curResolution.equals(prefResolution))
                    || (curDensity.intValue() != prefDensity.intValue()) || (prefdoPush != curdoPush)
                    || (prefdoSound != curdoSound) || (prefdoVib != curdoVib)) {
                registration_done = false;

                Utils.Debug("reRegisterDevice due to change in registration values or update of installation files");

                if (getClient() != null) {
                    registration_done = getClient().registerDevice(curpt);
                }
            }

        }
        return registration_done;
    }

    /**
     * Removes an already existing configuration
     * 
     * @param name
     *            The unique melrerel configuration key
     * @return true if the change was committed
     */
    public static boolean removeConfiguration(String name) {
        SharedPreferences.Editor preferences = getSharedPreferences().edit();
        preferences.remove(name);
        return preferences.commit();
    }

    //Time In App start
    /**
     * Report application activation to backend
     */
    public static boolean reportApplicationActive() throws MelrerelClientException {

        long timeInApp = 0L;
        getOldTimeInApp();
        setTimeInAppT0();


        timeInApp = mOldTimeInAppT1 - mOldTimeInAppT0;
        Utils.Debug("Calculated time in app from : mOldTimeInAppT1 = " + mOldTimeInAppT1 + ", mOldTimeInAppT0 = " + mOldTimeInAppT0 + ", timeInApp = " + timeInApp);

        if ((mOldTimeInAppT1 == 0) || (mOldTimeInAppT0 == 0) || (timeInApp < 0)){
            timeInApp = 0;
        }

        return getClient().reportApplicationActive(timeInApp);
    }

    /**
     * Sets the Melrerel Client singleton
     * 
     * @param pClient The client to be set
     */
    public static void setClient(MelrerelClient pClient) {
    	MelrerelManager.client = pClient;
    }

    /**
     * Sets mew configuration / Updates an existing value with new one
     * Operation is synchronized with SharedPrefernces
     * 
     * @param name
     *            The unique melrerel configuration key
     * @param value
     *            The configuration value
     * @return true if the value was stored and committed
     */

    @SuppressWarnings("unchecked")
    public static boolean setConfiguration(String name, Object value) {

        boolean response = true;
        SharedPreferences.Editor preferences = getSharedPreferences().edit();

        if (value instanceof String) {
            preferences.putString(name, (String) value);
        } else if (value instanceof Boolean) {
            preferences.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            preferences.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            preferences.putLong(name, (Long) value);
        } else if (value instanceof ArrayList<?>) {
            try {
                preferences.putString(name,
                        ObjectSerializer.serialize((ArrayList<String>) value));
            } catch (IOException e) {
                Utils.Log("Failed saving ArrayList in setConfiguration");
                response = false;
            }

        } else {
            response = false;
        }
        if (response)
            response = preferences.commit();

        return response;
    }

    /**
     * Sets the debug status
     * 
     * @param pDebug
     *            The debug value to be set
     * @return The previous debug value
     */
    public static boolean setDebug(boolean pDebug) {
        boolean old = DEBUG;
        DEBUG = pDebug;
        return old;
    }

    /**
     * Sets the flag is the client ready to be displayed. A dummy flag used by
     * DEbug display
     * 
     * @param ready
     *            Ready value
     */
    public static void setReady(Boolean ready) {
        mReady = ready;
    }

    public static void setTimeInApp(String string) {
        setConfiguration(string, new Date().getTime());
    }

    public static void setTimeInAppT0() {
        setTimeInApp("TimeInAppT0");
        long val = getSharedPreferences().getLong("TimeInAppT0",  0);
        Utils.Debug("Set start time to " + val);
    }

    public static void setTimeInAppT1() {
        setTimeInApp("TimeInAppT1");
        long val = getSharedPreferences().getLong("TimeInAppT1",  0);
        Utils.Debug("Set stop time to " + val);
    }

    /**
     * How much time passed since last configuration update
     * 
     * @return True if passed 12 hours
     */
    public static boolean timeToUpdateConfiguration() {

        long timeSinceLastUpdate = (new Date())
                .getTime()
                - getSharedPreferences().getLong(
                        "configuration_values_timestamp", 0l);

        if (timeSinceLastUpdate > 43200000L) {
            return true;
        }

        return false;
    }

    private static long mOldTimeInAppT0;
    private static long mOldTimeInAppT1;
}
