package com.melrerel;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.inbox.Update;
import com.melrerel.utils.ObjectSerializer;
import com.melrerel.utils.Utils;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * {@link Melrerel} is the software development kit for melrerel, 
 * it holds various methods and utilities that will allow 
 * developers to integrate the melrerel service with their application.
 */
public class Melrerel {

	private static MelrerelClient mClient;

	/**
	 * This method will assign or modify the tags for the device.
	 * 
	 * @param tags an {@link ArrayList} of string <br>
	 * @return a boolean value with <b>true</b> in case addition was completed successfully
	 * or <b>false</b> in case there was an error.
	 */
	public static boolean addTagsToDevice(ArrayList<String> tags) {
		// check cache validation
		boolean b = true;
		
		String serializedList = MelrerelManager.getSharedPreferences().getString("tags", null);
		ArrayList<String> cachedList = null;
		try {
			// A missing preference reaches the deserializer as null, and any failure leaves
			// cachedList null. Either way the tags are sent to the server.
			cachedList = (ArrayList<String>)ObjectSerializer.deserialize(serializedList);
		} catch (Exception e) {
			// cannot deserialize the tags list - invalidate the cache
		}
		
		// The server call is skipped only when a readable cached list has the same hash code as
		// the new one; for ArrayList that hash depends on both the strings and their order. So the
		// same tags in a different order are sent again.
		if(cachedList==null || cachedList.hashCode()!=tags.hashCode()) {
			if(isReady()) {
				JSONObject result = mClient.tag("set", tags);
					// The tags are cached only after the server reports success, so a failed call
					// is retried on the next invocation. If the SDK is not ready, nothing is sent
					// and false is returned.
					if((b = mClient.getBooleanResult(result))) {
					// 	cache the tags for further calls
						b = MelrerelManager.setConfiguration("tags", tags);
					}
			}	
			else b = false;
		}
		
		return b;
	}
	
	/**
	 * This method will delete all cached tags for the device.
	 * @return a boolean value with <b>true</b> in case removal was completed successfully
	 * or <b>false</b> in case there was an error.
	 */
	public static boolean cleanTagCache() {
		return MelrerelManager.removeConfiguration("tags");
	}
	
	/**
	 * This method will delete all cached alias for the device.
	 * @return a boolean value with <b>true</b> in case removal was completed successfully
	 * or <b>false</b> in case there was an error.
	 */
	public static boolean cleanAliasCache() {
		return MelrerelManager.removeConfiguration("alias");
	}
	
	/**
	 * This method will assign the initialization to Melrerel object, it must be called once during the
	 * application existence.
	 * @param context the application context
	 * @param configuration the Melrerel configuration
	 */
	public static void Setup(Context context, Configuration configuration) {
		// contain the Melrerel initialization data
		MelrerelManager.mContext = context;
		// The configuration must be assigned before setAppVersion, which writes into
		// mConfiguration.
		MelrerelManager.mConfiguration = configuration;
		
		setAppVersion();
		
		// we need to perform an initialization
		if(MelrerelManager.getAppId() == 0) {
			// setting the default configuration
			MelrerelManager.setConfiguration(Configuration.MAILBOX_TITLE, "Inbox");
			// These defaults are written only while getAppId returns 0, so values stored later are
			// not overwritten on the next Setup.
			MelrerelManager.setConfiguration(Configuration.RTL, true);
			MelrerelManager.setConfiguration(Configuration.MORE_APPS_ENABLED, false);
			MelrerelManager.setConfiguration(Configuration.FEEDBACK_ENABLED, false);	
		}
		Utils.setupLogger();
		// The logger is set up before the Setup task starts, so the task's debug output is not
		// lost.
		new Setup().execute();
	}
	

	private static void setAppVersion() {
	// Default versions are applied only when none has been set on Configuration beforehand.
	if(Configuration.AppVersion==null) {
			// will be setup with the default data 
			MelrerelManager.mConfiguration.setAppVersion(MelrerelManager.VERSION_CODE);
			Configuration.setAppClientVersion(MelrerelManager.VERSION);
		}
	
	}
	
	/**
	 * Method to set the Melrerel client used for the API calls.
	 * @param client MelrerelClient
	 */
	public static void setClient(MelrerelClient client) {
		Melrerel.mClient = client;
	}
	
	/**
	 * Checks whether Melrerel has completed its setup.
	 * @return true if Melrerel is ready
	 */
	public static boolean isReady() {
		// Every public call that needs the client goes through this check. Before setup completes,
		// those calls return null or false instead of reaching the server.
		if(!MelrerelManager.mReady) Utils.Debug("Melrerel is not ready yet!");
		return MelrerelManager.mReady;
	}
	
	/**
	 * Method that is called when the main activity of your app is started. 
	 */
	public static void onStart() {
		Utils.Debug("onStart is called");
		
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int j=0;
				// wait up to 5 times for Melrerel to be ready before reporting
				while(j++<5) {
					if(!isReady()) {
						try {
							// This runs on the AsyncTask worker thread, so sleeping does not block
							// the caller. With five checks 5 seconds apart, the wait lasts up to
							// about 25 seconds.
							Thread.sleep(5000);
						}
						catch (InterruptedException exc) {
							Utils.Debug("reportApplicationActive error: failed to sleep while waiting to isReady()");
							Utils.DebugException(exc);
						}
					} else {
						try {
							MelrerelManager.reportApplicationActive();
							(new Update()).execute("Regular");
						} catch(MelrerelClientException exc) {
							Utils.DebugException(exc);
						} 
						break;
					}
				}
				if(j>5) Utils.Debug("reportApplicationActive error: failed to notify even after 5 times");
				return null;
			}
		}).execute();
	}
	
	/**
	 * Method that is called when the main activity of your app is exited.
	 */
	public static void onStop() {
		Utils.Debug("onStop is called");
		if(isReady()) {
			MelrerelManager.setTimeInAppT1();
		}
	}
	
	/**
	 * Call to Melrerel to set device alias.
	 * @param alias String
	 * @return  boolean represent success/failure of operation
	 */
	public static boolean setDeviceAlias(String alias) {
		boolean b = true;
		
		String cachedAlias = MelrerelManager.getSharedPreferences().getString("alias", null);
		
		// A null cached alias always triggers a server call. Otherwise the call is made whenever
		// the new alias differs, including when it is null.
		if(cachedAlias==null || !cachedAlias.equals(alias)) {
			if(isReady()) {
				JSONObject result = mClient.alias("set", alias);
				if((b = mClient.getBooleanResult(result))) {
					// 	cache the alias for further calls
					b = MelrerelManager.setConfiguration("alias", alias);
				}
			}
			else b = false;
		}
		
		return b;
	}
	
	/**
	 * Method to remove alias from Melrerel.
	 * @return boolean represent success/failure of operation
	 */
	public static boolean removeDeviceAlias() {
		
		boolean b = false;
		
		// The request is sent only when the SDK is ready, and the alias cache is cleared only when
		// the server reports success; otherwise false is returned.
		if(isReady()) {
			JSONObject result = mClient.alias("remove", null);
			if((b = mClient.getBooleanResult(result))) {
				// remove the alias from cache
				MelrerelManager.removeConfiguration("alias");
			}
		}
		return b;
	}
	
	/**
	 * Method to get the device alias from Melrerel.
	 * @return String device alias
	 */
	public static String getDeviceAlias() {
		
		String alias = null;
		
		if(isReady()) {
			JSONObject result = mClient.alias("get", null);
			alias = mClient.getStringResult(result);
		}
		
		return alias;
	}
	
	/**
	 * Method to remove tags from device.
	 * @param tags Array contains the tags
	 * @return boolean represent success/failure of operation
	 */
	public static boolean removeTagsFromDevice(ArrayList<String> tags) {
		
		boolean b = false;
		
		if(isReady()) {
			JSONObject result = mClient.tag("remove", tags);
			
			// On success the whole tag cache is dropped, not just the removed tags. The next
			// addTagsToDevice therefore always reaches the server.
			if((b = mClient.getBooleanResult(result))) {
				// remove the tags from cache
				MelrerelManager.removeConfiguration("tags");
			}
		}
		return b;
	}
	
	/**
	 * Get a list of tags from Melrerel.
	 * @return ArrayList<String> contains the returned tag list.
	 */
	public static ArrayList<String> getTagList() {
		
		ArrayList<String> mytags = null;
		
		if(isReady()) {
			JSONObject result = mClient.tag("tagList");
			
			// A null server result leaves the return value null rather than an empty list.
			if(result!=null) {
				mytags = mClient.getArrayResult(result);
			}
		}
		
		return mytags;
	}
	
	/**
	 * Get a list of tags assigned to the device.
	 * @return ArrayList<String> contains the returned device tags.
	 */
	public static ArrayList<String> getDeviceTags() {
		
		ArrayList<String> mytags = null;
		
		if(isReady()) {
			JSONObject result = mClient.tag("get");

			if(result!=null) {
				mytags = mClient.getArrayResult(result);
			}
		}
		
		return mytags;
	}
	
	/**
	 * Count unread messages.
	 * @return integer represent number of unread messages.
	 */
	public static int getUnreadMessages() {
		return countReadMessages(false);
	}
	
	/**
	 * Count read messages.
	 * @return integer represent number of read messages.
	 */
	public static int getReadMessages() {
		return countReadMessages(true);
	}
	
	private static int countReadMessages(boolean read) {
		int count = 0;

		Cursor cursor = null;
		try {
			    // Only _id is selected because the cursor's row count is the only value used.
			    cursor = ((AndroidCompiledStatement) MelrerelManager.getHelper()
						.getMessageDao().queryBuilder()
						.selectColumns("_id")
						.where()
						.eq("read", read)
						.prepare()
						.compile(MelrerelManager.getHelper().getConnectionSource()
								.getReadOnlyConnection(), StatementBuilder.StatementType.SELECT))
						.getCursor();
			    
				count = cursor.getCount();

		} 
		catch (SQLException exc) {
			Utils.Debug("countReadMessages API: problem: "+exc.getMessage());
			Utils.DebugException(exc);
		} 
		catch (IllegalArgumentException exc) {
			Utils.Debug("countReadMessages problem -IllegalArgumentException:"+exc.getMessage());
			Utils.DebugException(exc);
		} 
		catch (Exception exc) {
			Utils.Debug("countReadMessages problem :"+exc.getMessage());
			Utils.DebugException(exc);
		} finally {
			// The cursor is closed on every path. Any failure leaves the count at 0, so callers
			// cannot tell an error from an empty table.
			if(cursor!=null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	public static String getDeviceResolution() {
		// Like the other device attribute getters, this returns null until the SDK is ready.
		return isReady() ? mClient.getStringAttribute("resolution") : null;
	}
	
	public static String getDeviceLocale() {
		return isReady() ? mClient.getStringAttribute("locale") : null;
	} 
	
	public static String getDeviceDensity() {
		return isReady() ? mClient.getStringAttribute("density") : null;
	} 
	
	public static String getDeviceOsName() {
		return isReady() ? mClient.getStringAttribute("osName") : null;
	} 
	
	public static String getDeviceOsNumber() {
		return isReady() ? mClient.getStringAttribute("osNumber") : null;
	} 
	
	public static String getHardwareType() {
		return isReady()?mClient.getStringAttribute("hardwareType"):null;
	}
	
	public static String getDevicePlatform() {
		return isReady()?mClient.getStringAttribute("platform"):null;
	} 
	
	public static String getDeviceCountry() {
		return isReady() ? mClient.getStringAttribute("countryCode") : null;
	} 
	
	public static String getDeviceSdkVersion() {
		return MelrerelManager.getAppClientVersion();
	} 
		
	/**
	 * To track the in-app purchases, call this method with the payment value.
	 * this value will increase the sum of the current value of in App payment value.
	 * @param payment number
	 * @return boolean represent success/failure of operation 
	 */
	public static boolean increaseInAppPayment(float payment) {
		return isReady() ? mClient.assignAttribute("increase", "payment", payment) : false;
	}
	
	/**
	 * To track the in-app purchases, call this method with the number of purchased product.
	 * this value will increase the sum of the current value of number of product purchased.
	 * @param numProduct
	 * @return boolean represent success/failure of operation 
	 */
	public static boolean increaseNumProductPurchased(int numProduct) {
		return isReady() ? mClient.assignAttribute("increase", "numProductPurchased", numProduct) : false;
	}
	
	/**
	 * To get current in app payment value.
	 * @return Double, null if there is a problem or
	 * in case the value is not a Double.
	 */
	public static Double getInAppPayment() {
		Double payment = null;
		if(isReady()) {
			Object pay = mClient.getAttribute("payment");
			if(pay==null) {
				Utils.Log("getInAppPayment: attribute value is null");
				return null;
			}
			// Only a Double is accepted; a Float or an integer value from the client also yields
			// null.
			if(!(pay instanceof Double)) {
				Utils.Log("getInAppPayment: " + pay + " is not a valid float number");
				return null;
			}
			payment = (Double)pay;	
		}
		return payment;
	}
	
	/**
	 * To get current number of product purchased value.
	 * @return Integer, null if there is a problem or
	 * in case the value is not an Integer.
	 */
	public static Integer getNumProductPurchased() {
		Integer numProduct = null;
		if(isReady()) {
			Object num = mClient.getAttribute("numProductPurchased");
			if(num==null) {
				Utils.Log("getNumProductPurchased: attribute value is null");
				return null;
			}
			// Only an Integer is accepted; a Long or floating value yields null.
			if(!(num instanceof Integer)) {
				Utils.Log("getNumProductPurchased: " + num + " is not a valid Integer number");
				return null;
			}
			numProduct = (Integer)num;	
		}
		return numProduct;
	}
	
}
