/*
 * Builds one JSON request per server action, always with an "action" name and usually the device
 * ID from MelrerelManager, and sends it through the inherited call(), which adds authentication.
 * Replies go through checkResponse(), which accepts only a "response" value of exactly "Success";
 * values are then read from the "result" key by getResult() or the typed helpers built on it.
 * Failures are logged and surface as false, null or an empty collection, though several methods
 * declare JSONException for errors while building the request. registerDevice() and
 * getServerTime() also save what they learn through MelrerelManager.setConfiguration().
 */
package com.melrerel.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MelrerelClient extends JSONServerClient
{

	public MelrerelClient()
	{
		super();
		// Runs after super() so the instance handed to Melrerel.setClient already has its HTTP
		// client built.
		Melrerel.setClient(this);
	}

	/**
	 * Returns true only when the reply is non-null and its "response" value is the String
	 * "Success", compared case-sensitively: {"response":"success"} gives false. "Error" replies
	 * log their "message" and "code" if present; every other shape, including a non-string
	 * response, logs a reason and gives false.
	 */
	public boolean checkResponse(JSONObject result)
	{
		boolean retVal = false;

		if (null != result)
		{
			if (result.has("response"))
			{
				try
				{
					Object responseObject = result.get("response");

					if (null != responseObject)
					{

						if (responseObject instanceof String)
						{
							String responseString = (String) responseObject;
							if (responseString.equals("Success"))
							{
								retVal = true;
							}
							else
							{
								if (responseString.equals("Error"))
								{
									Utils.Debug("Response is Error");
									try
									{
										String errorMessage = result.getString("message");
										String errorCode = result.getString("code");

										Utils.Debug("Response error: " + errorMessage + " (" + errorCode + ")");

									}
									catch (JSONException e)
									{
										Utils.Debug("Response error: failed to retrieve error message/code");
										Utils.DebugException(e);
									}
								}
								else
								{
									Utils.Debug("Response error: unknown response " + responseString);
								}
							}
						}
						else
						{
							Utils.Debug("Response error: response object is not a String");
						}

					}
					else
					{
						Utils.Debug("Response error: response object is null");
					}
				}
				catch (JSONException e)
				{
					Utils.Debug("Response error: response made JSONException, might not exist");
					Utils.DebugException(e);
				}

			}
			else
			{
				Utils.Debug("Response error: response key does not exist");
			}

		}
		else
		{
			Utils.Debug("Response error: result is null");
		}

		return retVal;
	}

	/**
	 * True for any non-null reply without looking inside it, so {"response":"Error"} still gives
	 * true; use checkResponse() to test for success.
	 */
	public boolean getBooleanResult(JSONObject result)
	{
		boolean retVal = false;

		if (null != result)
		{
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Returns the "result" value only when it is already a String; {"result":5} gives null because
	 * numbers are not converted.
	 */
	public String getStringResult(JSONObject result)
	{
		String retVal = null;

		Object resultObject = getResult(result);

		if (null != resultObject)
		{

			if (resultObject instanceof String)
			{
				retVal = (String) resultObject;
			}

		}

		return retVal;
	}

	/**
	 * Never returns null: a JSON array keeps only its non-empty String elements, and a single
	 * non-empty String is wrapped in a list. For example {"result":["a","",3]} gives ["a"], and a
	 * missing result gives an empty list.
	 */
	public ArrayList<String> getArrayResult(JSONObject result)
	{
		ArrayList<String> retVal = new ArrayList<String>();

		Object resultObject = getResult(result);

		if (null != resultObject)
		{
			if (resultObject instanceof JSONArray)
			{
				ArrayList<Object> resultArray = toArray((JSONArray) resultObject);

				for (Object obj : resultArray)
				{
					if (obj instanceof String)
					{
						String objString = (String) obj;
						if (objString.length() > 0)
						{
							retVal.add(objString);
						}
					}
				}
			}
			else
			{
				if (resultObject instanceof String)
				{
					String resultString = (String) resultObject;
					if (resultString.length() > 0)
					{
						retVal.add(resultString);
					}
				}
				else
				{
					Utils.Debug("Result error: result is neither array nor string");
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns null when the reply or its "result" key is missing; a JSON null value comes back
	 * from org.json as the JSONObject.NULL sentinel, which is not Java null.
	 */
	private Object getResult(JSONObject result)
	{
		Object retVal = null;

		if (null != result)
		{
			if (result.has("result"))
			{
				try
				{
					retVal = result.get("result");
				}
				catch (JSONException e)
				{
					Utils.Debug("Response error: response made JSONException, might not exist");
					Utils.DebugException(e);
				}
			}
		}

		return retVal;
	}

	/**
	 * Copies elements in order; an element that fails to load is logged and skipped, so later
	 * elements shift down one index. A null array gives an empty list.
	 */
	public ArrayList<Object> toArray(JSONArray array)
	{
		ArrayList<Object> retVal = new ArrayList<Object>();
		Object elem;
		if (null != array)
		{
			int size = array.length();

			for (int i = 0; i < size; i++)
			{

				try
				{
					elem = array.get(i);

					retVal.add(elem);
				}
				catch (JSONException e)
				{
					Utils.DebugException(e);
				}

			}
		}

		return retVal;
	}

	public JSONObject tag(String tag)
	{
		// With no values the tag name is sent as a plain string under "tags".
		return tag(tag, null);
	}

	/**
	 * With values the request carries "tags":{tag:[values]}, e.g. tag("color", ["red","blue"])
	 * sends {"color":["red","blue"]}; an empty list sends an empty array. The full reply is
	 * returned only when checkResponse() accepts it, otherwise null.
	 */
	public JSONObject tag(String tag, ArrayList<String> values)
	{
		JSONObject retVal = null;

		JSONObject requestJson = new JSONObject();

		try
		{
			requestJson.put("action", "tag");
			requestJson.put("udid", MelrerelManager.getDeviceID());

			if (null == values)
			{
				requestJson.put("tags", tag);
			}
			else
			{
				JSONArray vals = new JSONArray(values);
				JSONObject innerObj = new JSONObject();

				innerObj.put(tag, vals);

				requestJson.put("tags", innerObj);
			}

		}
		catch (JSONException e)
		{
			Utils.Debug("Tags API: problem with creating request");
			Utils.DebugException(e);
			return null;
		}

		retVal = this.call(requestJson);

		if (!checkResponse(retVal))
		{
			Utils.Debug("Tags API: error: result is null");
			retVal = null;
		}

		return retVal;
	}

	/**
	 * Without subAlias the alias is sent as a string; with one it becomes an object, e.g.
	 * alias("user","42") sends "alias":{"user":"42"}. Returns the reply on success, otherwise
	 * null.
	 */
	public JSONObject alias(String alias, String subAlias)
	{
		JSONObject retVal = null;

		JSONObject requestJson = new JSONObject();

		try
		{
			requestJson.put("action", "alias");
			requestJson.put("udid", MelrerelManager.getDeviceID());

			if (null == subAlias)
			{
				requestJson.put("alias", alias);
			}
			else
			{
				JSONObject innerObj = new JSONObject();
				innerObj.put(alias, subAlias);

				requestJson.put("alias", innerObj);
			}

		}
		catch (JSONException e)
		{
			Utils.Debug("Alias API: problem with creating request");
			Utils.DebugException(e);
			return null;
		}

		Utils.Debug("alias " + alias + " with " + subAlias);

		retVal = this.call(requestJson);

		if (!checkResponse(retVal))
		{
			Utils.Debug("Alias API: error: result is null");
			retVal = null;
		}

		return retVal;
	}

	/**
	 * The action string itself becomes the JSON key that holds the map: assignKeyValue("increase",
	 * {visits=1}) sends "increase":{"visits":1} beside "action":"key-value". Any action other than
	 * "set" or "increase" is rejected before a request is built. An empty map still sends an empty
	 * object.
	 */
	public boolean assignKeyValue(String action, HashMap<String, Object> obj)
	{
		boolean retVal = false;

		if ((action == null) || !(action.equals("set") || action.equals("increase")))
		{
			Utils.Log("Key-Value API: problem with creating request - action is neither set nor increase");
		}
		else if (obj == null)
		{
			Utils.Log("Key-Value API: problem with creating request - key-value cannot be null");
		}
		else
		{
			JSONObject requestJson = new JSONObject();

			try
			{
				requestJson.put("action", "key-value");
				requestJson.put("udid", MelrerelManager.getDeviceID());

				JSONObject kvInnerObj = new JSONObject();

				for (String key : obj.keySet())
				{
					kvInnerObj.put(key, obj.get(key));
				}

				requestJson.put(action, kvInnerObj);
				JSONObject responseJson = call(requestJson);

				retVal = checkResponse(responseJson);
			}
			catch (JSONException e)
			{
				Utils.Log("Key-Value API: problem with creating request");
				Utils.DebugException(e);
			}
		}

		return retVal;
	}

	/**
	 * Keys are sent in list order under "remove"; an empty list still makes a request with an
	 * empty array.
	 */
	public boolean removeKeyValue(ArrayList<String> obj)
	{
		boolean retVal = false;

		if (obj == null)
		{
			Utils.Log("Key-Value API: problem with creating request - key-value cannot be null");
		}
		else
		{
			JSONObject requestJson = new JSONObject();

			try
			{
				requestJson.put("action", "key-value");
				requestJson.put("udid", MelrerelManager.getDeviceID());

				JSONArray jsonArray = new JSONArray();

				for (String key : obj)
				{
					jsonArray.put(key);
				}

				requestJson.put("remove", jsonArray);

				JSONObject responseJson = call(requestJson);

				retVal = checkResponse(responseJson);

			}
			catch (JSONException e)
			{
				Utils.Log("Key-Value API: problem with creating request");
				Utils.DebugException(e);
			}
		}

		return retVal;
	}

	/**
	 * On success returns the raw "result" value, which may be any JSON type; a null or empty key,
	 * a failed request or a rejected reply gives null.
	 */
	public Object getKeyValue(String key)
	{
		Object retVal = null;

		if (key == null || key.length() == 0)
		{
			Utils.Log("Key-Value API: problem with creating request - key cannot be null nor empty");
		}
		else
		{
			try
			{
				JSONObject requestJson = new JSONObject();

				requestJson.put("action", "key-value");
				requestJson.put("udid", MelrerelManager.getDeviceID());

				requestJson.put("get", key);

				JSONObject responseJson = call(requestJson);

				if (checkResponse(responseJson))
				{
					retVal = getResult(responseJson);
				}
			}
			catch (JSONException e)
			{
				Utils.Log("Key-Value API: problem with creating request");
				Utils.DebugException(e);
			}
		}
		return retVal;
	}

	/**
	 * Sends "attribute":{action:{key:value}}. The float is widened to double when stored, so 1.1f
	 * is sent as 1.100000023841858. A null key is checked only after the outer fields are set, and
	 * it returns false without any request.
	 */
	public boolean assignAttribute(String action, String key, float value)
	{
		boolean retVal = false;

		if (action == null)
		{
			Utils.Log("assignAttribute: null action");
		}
		else if (!action.equals("set") && !action.equals("increase"))
		{
			Utils.Debug("assignAttribute: invalid action " + action);
		}
		else
		{
			JSONObject requestJson = new JSONObject();

			try
			{
				requestJson.put("action", "attribute");
				requestJson.put("udid", MelrerelManager.getDeviceID());

				if (key == null)
				{
					Utils.Log("assignAttribute: attribute can't be null");
				}
				else
				{
					JSONObject attributeInnerObj = new JSONObject();
					attributeInnerObj.put(key, value);

					JSONObject attributeObj = new JSONObject();
					attributeObj.put(action, attributeInnerObj);

					requestJson.put("attribute", attributeObj);

					JSONObject responseJson = this.call(requestJson);

					retVal = checkResponse(responseJson);
				}
			}
			catch (JSONException e)
			{
				Utils.Debug("Attributes API: problem with creating request");
				Utils.DebugException(e);
			}
		}

		return retVal;
	}

	/**
	 * The key is sent as "attribute":{"get":key}; on success the raw "result" value is returned,
	 * otherwise null.
	 */
	public Object getAttribute(String key)
	{
		Object retVal = null;

		if (key == null || key.length() == 0)
		{
			Utils.Log("Attributes API: problem with creating request - attribute cannot be null or empty");
		}
		else
		{
			JSONObject requestJson = new JSONObject();

			try
			{
				requestJson.put("action", "attribute");
				requestJson.put("udid", MelrerelManager.getDeviceID());

				JSONObject getAttribObj = new JSONObject();
				getAttribObj.put("get", key);

				requestJson.put("attribute", getAttribObj);

				JSONObject responseJson = call(requestJson);

				if (checkResponse(responseJson))
				{
					retVal = getResult(responseJson);
				}
			}
			catch (JSONException e)
			{
				Utils.Debug("Attributes API: problem with creating request");
				Utils.DebugException(e);
			}
		}

		return retVal;
	}

	/**
	 * Non-String attribute values, such as numbers, give null here.
	 */
	public String getStringAttribute(String key)
	{
		String retVal = null;
		Object result = getAttribute(key);

		if (result != null && result instanceof String)
		{
			retVal = (String) result;
		}

		return retVal;
	}

	@SuppressWarnings("static-access")
	public boolean registerDevice(String key)
	{
		boolean retVal = false;

		DisplayMetrics metrics = new DisplayMetrics();
		// Requires MelrerelManager.getContext() to return a context, since the screen size and
		// density are read from its window service.
		WindowManager wm = (WindowManager) MelrerelManager.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		TimeZone tz = TimeZone.getDefault();
		Locale loc = Locale.getDefault();

		JSONObject requestJson = new JSONObject();
		try
		{
			requestJson.put("action", "RegisterDevice");
			JSONObject registerDeviceObj = new JSONObject();
			registerDeviceObj.put("key", MelrerelManager.getDeviceID());
			// The method's key argument is sent as "pt", while "key" always carries the device ID.
			registerDeviceObj.put("pt", key);

			registerDeviceObj.put("apv", MelrerelManager.getAppVersion());
			registerDeviceObj.put("apcv", MelrerelManager.getAppClientVersion());
			registerDeviceObj.put("ht", Build.MODEL);
			registerDeviceObj.put("onm", Build.VERSION.RELEASE);
			registerDeviceObj.put("onu", Build.VERSION.SDK_INT);
			registerDeviceObj.put("cl", loc.toString());
			registerDeviceObj.put("tzn", tz.getID());
			// Offset from UTC in seconds at the current instant, including daylight saving; a zone
			// two hours ahead gives 7200000 / 1000 = 7200.
			registerDeviceObj.put("tzs", tz.getOffset(System.currentTimeMillis()) / 1000);
			registerDeviceObj.put("platform", "Android");
			registerDeviceObj.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
			registerDeviceObj.put("density", metrics.densityDpi);

			registerDeviceObj.put("doPush", MelrerelManager.isPushEnabled());
			registerDeviceObj.put("doSound", MelrerelManager.isSoundEnabled());
			registerDeviceObj.put("doVib", MelrerelManager.isVibrateEnabled());

			requestJson.put("RegisterDevice", registerDeviceObj);

			JSONObject responseJson = this.call(requestJson);

			retVal = checkResponse(responseJson);
			
            // After a success the same fields are saved under "registration_values_" keys plus the
            // save time in milliseconds; they are read again at this point rather than copied from
            // the request.
            if (retVal)
            {
                MelrerelManager.setConfiguration("registration_values_key", MelrerelManager.getDeviceID());
                MelrerelManager.setConfiguration("registration_values_pt", key);
                MelrerelManager.setConfiguration("registration_values_apv", MelrerelManager.getAppVersion());
                MelrerelManager.setConfiguration("registration_values_apcv", MelrerelManager.getAppClientVersion());
                MelrerelManager.setConfiguration("registration_values_ht", Build.MODEL);
                MelrerelManager.setConfiguration("registration_values_onm", Build.VERSION.RELEASE);
                MelrerelManager.setConfiguration("registration_values_onu", Build.VERSION.SDK_INT);
                MelrerelManager.setConfiguration("registration_values_cl", loc.toString());
                MelrerelManager.setConfiguration("registration_values_tzn", tz.getID());
                MelrerelManager.setConfiguration("registration_values_tzs", tz.getOffset(System.currentTimeMillis()) / 1000);
                MelrerelManager.setConfiguration("registration_values_platform", "Android");
                MelrerelManager.setConfiguration("registration_values_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
                MelrerelManager.setConfiguration("registration_values_density", metrics.densityDpi);
                MelrerelManager.setConfiguration("registration_values_doPush", MelrerelManager.isPushEnabled());
                MelrerelManager.setConfiguration("registration_values_doSound", MelrerelManager.isSoundEnabled());
                MelrerelManager.setConfiguration("registration_values_doVib", MelrerelManager.isVibrateEnabled());
                MelrerelManager.setConfiguration("registration_values_timestamp", new Date().getTime() );
            }
			else
			{
				Utils.Debug("registerDevice get no responce.");
			}
		}
		catch (JSONException e)
		{
			Utils.Debug("registerDevice JSONException - problem with parameters");
			Utils.DebugException(e);
		}

		return retVal;
	}

	/**
	 * Keyed by message id, so two messages with the same id keep only the later one. Returns null
	 * when the reply is rejected, and an empty map when it is accepted but carries no "result". A
	 * single-object result is handled like a one-element array.
	 */
	public HashMap<Long, Message> getDeviceMessages(String latestTime, String query) throws JSONException
	{
		HashMap<Long, Message> retVal = null;
		Utils.Debug("Calling getDeviceMessages query " + query + " - last time=" + latestTime);

		JSONObject requestJson = new JSONObject();
		requestJson.put("action", "getDeviceMessages");
		JSONObject getDeviceMessagesObj = new JSONObject();

		getDeviceMessagesObj.put("key", MelrerelManager.getDeviceID());

		getDeviceMessagesObj.put("latestMessageDate", latestTime);
		getDeviceMessagesObj.put("queryType", query);

		requestJson.put("getDeviceMessages", getDeviceMessagesObj);

		JSONObject responseJson = this.call(requestJson);

		if (!checkResponse(responseJson))
		{
			Utils.Debug("getDeviceMessages error: result is null");
		}
		else
		{
			try
			{
				retVal = new HashMap<Long, Message>();
				if (responseJson.has("result"))
				{
					Message tempMsg;
					Object obj = responseJson.get("result");

					if (obj instanceof JSONArray)
					{
						JSONArray array = (JSONArray) obj;
						int size = array.length();

						for (int i = 0; i < size; i++)
						{
							JSONObject inner = (JSONObject) array.get(i);

							tempMsg = Message.FromJson(inner);

							if (tempMsg != null)
							{
								retVal.put(tempMsg.getId(), tempMsg);
							}
						}
					}
					else if (obj instanceof JSONObject)
					{
						JSONObject pnMsgJson = (JSONObject) obj;

						// Create a Message Object
						try
						{
							
							tempMsg =Message.FromJson(pnMsgJson); 
							if (tempMsg!=null)
							{
								retVal.put(tempMsg.getId(), tempMsg);
							}
							
						}
						catch (Exception e)
						{
							Log.e("JSON EXCEPTION", e.getMessage());
						}
					}
					else
					{
						Utils.Debug("getDeviceMessages error: result is not valid messages");
					}
				}
			}
			catch (JSONException e)
			{
				Utils.Debug("getDeviceMessages error: JSONException");
				Utils.DebugException(e);
			}
		}

		return retVal;
	}

	public boolean reportDevicePushOpen(long messageGroupId) throws JSONException
	{
		boolean retVal = false;

		// A zero id counts as success without any request being sent.
		if (messageGroupId == 0)
		{
			Utils.Debug("reportDevicePushOpen:  message with Zero ID");
			retVal = true;
		}
		else
		{
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "ReportDevicePushOpen");
			JSONObject reportDevicePushOpenObj = new JSONObject();

			reportDevicePushOpenObj.put("key", MelrerelManager.getDeviceID());

			reportDevicePushOpenObj.put("messageGroupID", messageGroupId);

			requestJson.put("ReportDevicePushOpen", reportDevicePushOpenObj);

			JSONObject responseJson = this.call(requestJson);

			retVal = checkResponse(responseJson);
		}

		return retVal;
	}

	public void unregisterDevice(long key) throws JSONException, ServiceNotAvailableException
	{
		
	}

	/**
	 * Sends only the two keys; unlike most actions, the current device ID from MelrerelManager is
	 * not added.
	 */
	public boolean changeDeviceID(String newKey, String oldKey) throws JSONException
	{
		boolean retVal = false;

		JSONObject requestJson = new JSONObject();
		requestJson.put("action", "ChangeDeviceID");

		JSONObject changeDeviceIdObj = new JSONObject();
		changeDeviceIdObj.put("newkey", newKey);
		changeDeviceIdObj.put("oldkey", oldKey);

		requestJson.put("ChangeDeviceID", changeDeviceIdObj);

		JSONObject resultJson = this.call(requestJson);

		retVal = checkResponse(resultJson);

		return retVal;
	}

	public boolean reportDeviceMessageActionOpen(long messageGroupId) throws JSONException
	{
		boolean retVal = false;

		// As with push opens, a zero id returns true without contacting the server.
		if (messageGroupId == 0)
		{
			Utils.Debug("reportDeviceMessageActionOpen: message with Zero ID");
			retVal = true;
		}
		else
		{
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "ReportDeviceMessageActionOpen");
			JSONObject reportDeviceMessageActionOpenObj = new JSONObject();

			reportDeviceMessageActionOpenObj.put("key", MelrerelManager.getDeviceID());

			reportDeviceMessageActionOpenObj.put("messageGroupID", messageGroupId);

			requestJson.put("ReportDeviceMessageActionOpen", reportDeviceMessageActionOpenObj);

			JSONObject responseJson = this.call(requestJson);

			retVal = checkResponse(responseJson);
		}

		return retVal;
	}

	public boolean reportApplicationActive(long timeInMilisec)
	{
		boolean retVal = false;

		try
		{
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "ReportApplicationActive");

			JSONObject reportApplicationActiveObj = new JSONObject();
			reportApplicationActiveObj.put("key", MelrerelManager.getDeviceID());
			// The duration is sent unchanged under "timeInApp"; no unit conversion happens here.
			reportApplicationActiveObj.put("timeInApp", timeInMilisec);

			requestJson.put("ReportApplicationActive", reportApplicationActiveObj);

			JSONObject resultJson = this.call(requestJson);

			retVal = checkResponse(resultJson);
		}
		catch (JSONException e)
		{
			Utils.Debug("reportApplicationActive API: problem with creating request");
			Utils.DebugException(e);
		}

		return retVal;

	}

	public JSONObject getApplicationConfiguration() throws JSONException
	{
		JSONObject retVal = null;

		JSONObject requestJson = new JSONObject();
		// The request holds only the action name plus the auth that call() adds, with no device
		// ID.
		requestJson.put("action", "getApplicationConfiguration");

		JSONObject resultJson = this.call(requestJson);

		if (checkResponse(resultJson))
		{
			try
			{
				// Throws, and so yields null, when "result" is missing or is not a JSON object.
				retVal = resultJson.getJSONObject("result");
			}
			catch (JSONException e)
			{
				Utils.Debug("getApplicationConfiguration error: failed to retrieve result");
				Utils.DebugException(e);
			}
		}
		else
		{
			Utils.Debug("getApplicationConfiguration error: bad result");
		}

		return retVal;
	}

	public String getServerTime() throws JSONException
	{
		String retVal = null;

		JSONObject requestJson = new JSONObject();
		requestJson.put("action", "getServerTime");

		JSONObject resultJson = this.call(requestJson);
		if (!checkResponse(resultJson))
		{
			Utils.Debug("getServerTime error: result is null");
		}
		else
		{
			try
			{
				retVal = resultJson.getString("result");
			}
			catch (JSONException e)
			{
				Utils.Debug("getServerTime error: JSONException");
				Utils.DebugException(e);
			}
		}

		if (retVal != null)
		{

			// The pattern has no zone field, so the server string is read in the device's default
			// time zone; text after the seconds is ignored by parse(String).
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try
			{
				Date serverTime = formatter.parse(retVal);
				Date deviceTime = new Date();

				// Positive when the server clock is ahead: a server time 5000 ms later than the
				// device stores 5000 under SERVER_DEVICE_TIME_DIFF. An unparsable time stores
				// nothing and returns null.
				long diffInMilisec = serverTime.getTime() - deviceTime.getTime();

				MelrerelManager.setConfiguration("SERVER_DEVICE_TIME_DIFF", diffInMilisec);
			}
			catch (ParseException e)
			{
				Utils.Debug("getServerTime is not a valid time");
				retVal = null;
			}

		}

		return retVal;
	}

}
