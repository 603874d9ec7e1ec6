/*
 * Stand-in for the Melrerel server (saas.sdkvendor.example/api/), which can't be reached here:
 * a small HTTP server on loopback that does its work for what MelrerelClient sends, keeping its
 * state in memory. Each request is a JSON object with an "action"; each answer is one line,
 * {"response": "Success" or "Error", "result", "message", "code"}. The app's keys and
 * configuration come from app.properties beside this file.
 */
package melrerelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MelrerelServer implements HttpHandler {

	private static MelrerelServer shared;

	private final Properties settings = new Properties();
	private final HttpServer http;
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	private final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
	private final Map<String, String> aliases = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> attributes = new HashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> keyValues = new HashMap<String, Map<String, Object>>();
	private final Map<String, Long> timeInApp = new HashMap<String, Long>();
	private final Map<String, Integer> reports = new HashMap<String, Integer>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();

	public MelrerelServer(int port) throws IOException {
		InputStream in = MelrerelServer.class.getResourceAsStream("app.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this);
		http.start();
	}

	/**
	 * One server for the whole process, started on a free port; the SDK is pointed at it
	 * through the melrerel.baseUrl property.
	 */
	public static synchronized MelrerelServer shared() throws IOException {
		if (shared == null) {
			shared = new MelrerelServer(0);
			System.setProperty("melrerel.baseUrl", shared.baseUrl());
		}
		return shared;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Posts a message to the app's inbox; it returns the message id. */
	public synchronized long addMessage(String header, String description, String link) throws JSONException {
		long id = messages.size() + 1;
		String now = format(new Date());
		JSONObject message = new JSONObject();
		message.put("MessageID", id);
		message.put("MessageGroupID", 100 + id);
		message.put("AppID", Long.parseLong(settings.getProperty("AppID")));
		message.put("type", "inbox");
		message.put("MessageLink", link);
		message.put("MessageHeader", header);
		message.put("MessageDescription", description);
		message.put("MessagePostDate", now);
		message.put("MessageUpdateDate", now);
		messages.add(message);
		return id;
	}

	/** How many times an action (such as ReportDevicePushOpen) reported a message group. */
	public synchronized int reportCount(String action, long messageGroupId) {
		Integer count = reports.get(action + "/" + messageGroupId);
		return count == null ? 0 : count;
	}

	/** The time in app that a device reported, added up. */
	public synchronized long timeInApp(String key) {
		Long time = timeInApp.get(key);
		return time == null ? 0 : time;
	}

	/** What a device registered with, or null. */
	public synchronized JSONObject device(String key) {
		return devices.get(key);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			answer = answer(new JSONObject(read(exchange.getRequestBody())));
		} catch (Exception e) {
			answer = error("Bad request: " + e.getMessage(), "400");
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String answer(JSONObject request) throws JSONException {
		if (!signed(request.optJSONObject("auth"))) {
			return error("Authentication failed", "401");
		}
		String action = request.optString("action");
		if (action.equals("getApplicationConfiguration")) {
			JSONObject configuration = new JSONObject();
			configuration.put("AppID", Long.parseLong(settings.getProperty("AppID")));
			configuration.put("mailboxTitle", settings.getProperty("mailboxTitle"));
			for (String flag : new String[] { "RTL", "moreAppsEnabled", "feedbackEnabled" }) {
				configuration.put(flag, Boolean.parseBoolean(settings.getProperty(flag)));
			}
			configuration.put("android", new JSONObject().put("projectId", settings.getProperty("projectId")));
			return success(configuration);
		}
		if (action.equals("getServerTime")) {
			return success(format(new Date()));
		}
		if (action.equals("RegisterDevice")) {
			JSONObject registration = request.getJSONObject("RegisterDevice");
			devices.put(registration.getString("key"), registration);
			return success(null);
		}
		if (action.equals("ChangeDeviceID")) {
			JSONObject change = request.getJSONObject("ChangeDeviceID");
			String oldKey = change.getString("oldkey");
			String newKey = change.getString("newkey");
			if (!devices.containsKey(oldKey)) {
				return error("Device not registered", "404");
			}
			for (Map<String, ?> byDevice : new Map[] { devices, tags, aliases, attributes, keyValues, timeInApp }) {
				move(byDevice, oldKey, newKey);
			}
			devices.get(newKey).put("key", newKey);
			return success(null);
		}
		if (action.equals("getDeviceMessages")) {
			String latest = request.getJSONObject("getDeviceMessages").optString("latestMessageDate");
			JSONArray newer = new JSONArray();
			for (JSONObject message : messages) {
				// Seconds only: the messages of the latest stored second come again
				if (latest.length() == 0 || !parse(message.getString("MessageUpdateDate")).before(parse(latest))) {
					newer.put(message);
				}
			}
			return success(newer);
		}

		// The device's own actions
		JSONObject body = request.optJSONObject(action);
		String key = request.has("udid") ? request.optString("udid") : body.optString("key");
		if (!devices.containsKey(key)) {
			return error("Device not registered", "404");
		}
		if (action.equals("ReportDevicePushOpen") || action.equals("ReportDeviceMessageActionOpen")) {
			String report = action + "/" + body.getLong("messageGroupID");
			reports.put(report, reportCount(action, body.getLong("messageGroupID")) + 1);
			return success(null);
		}
		if (action.equals("ReportApplicationActive")) {
			timeInApp.put(key, timeInApp(key) + body.getLong("timeInApp"));
			return success(null);
		}
		if (action.equals("tag")) {
			return tag(key, request.get("tags"));
		}
		if (action.equals("alias")) {
			return alias(key, request.get("alias"));
		}
		if (action.equals("attribute")) {
			return attribute(key, request.getJSONObject("attribute"));
		}
		if (action.equals("key-value")) {
			return keyValue(key, request);
		}
		return error("Unknown action " + action, "400");
	}

	private String tag(String key, Object tagRequest) throws JSONException {
		Set<String> deviceTags = tags.get(key);
		if (deviceTags == null) {
			tags.put(key, deviceTags = new LinkedHashSet<String>());
		}
		if ("get".equals(tagRequest)) {
			return success(new JSONArray(deviceTags));
		}
		if ("tagList".equals(tagRequest)) {
			Set<String> all = new LinkedHashSet<String>();
			for (Set<String> each : tags.values()) {
				all.addAll(each);
			}
			return success(new JSONArray(all));
		}
		if (tagRequest instanceof JSONObject) {
			JSONObject change = (JSONObject) tagRequest;
			JSONArray values = change.optJSONArray(change.has("set") ? "set" : "remove");
			for (int i = 0; values != null && i < values.length(); i++) {
				if (change.has("set")) {
					deviceTags.add(values.getString(i));
				} else {
					deviceTags.remove(values.getString(i));
				}
			}
			if (values != null) {
				return success(null);
			}
		}
		return error("Bad tags request", "400");
	}

	private String alias(String key, Object aliasRequest) throws JSONException {
		if ("get".equals(aliasRequest)) {
			return success(aliases.get(key));
		}
		if ("remove".equals(aliasRequest)) {
			aliases.remove(key);
			return success(null);
		}
		if (aliasRequest instanceof JSONObject && ((JSONObject) aliasRequest).has("set")) {
			aliases.put(key, ((JSONObject) aliasRequest).getString("set"));
			return success(null);
		}
		return error("Bad alias request", "400");
	}

	private String attribute(String key, JSONObject attributeRequest) throws JSONException {
		Map<String, Object> values = valuesOf(attributes, key);
		if (attributeRequest.has("get")) {
			String name = attributeRequest.getString("get");
			String registered = registered(devices.get(key), name);
			return success(registered != null ? registered : values.get(name));
		}
		return change(values, attributeRequest);
	}

	private String keyValue(String key, JSONObject request) throws JSONException {
		Map<String, Object> values = valuesOf(keyValues, key);
		if (request.has("get")) {
			return success(values.get(request.getString("get")));
		}
		if (request.has("remove")) {
			JSONArray names = request.getJSONArray("remove");
			for (int i = 0; i < names.length(); i++) {
				values.remove(names.getString(i));
			}
			return success(null);
		}
		return change(values, request);
	}

	/** A "set" or "increase" of named values; a sum stays a decimal when either number is one. */
	private String change(Map<String, Object> values, JSONObject request) throws JSONException {
		boolean increase = request.has("increase");
		JSONObject change = request.optJSONObject(increase ? "increase" : "set");
		if (change == null) {
			return error("Bad request", "400");
		}
		for (java.util.Iterator<String> names = change.keys(); names.hasNext();) {
			String name = names.next();
			Object value = change.get(name);
			if (increase) {
				Object current = values.get(name);
				if (!(value instanceof Number) || (current != null && !(current instanceof Number))) {
					return error("Cannot increase " + name, "400");
				}
				double sum = ((Number) value).doubleValue() + (current == null ? 0 : ((Number) current).doubleValue());
				value = value instanceof Double || current instanceof Double ? (Object) sum : (Object) Math.round(sum);
			}
			values.put(name, value);
		}
		return success(null);
	}

	/** The device attributes that the registration answers. */
	private static String registered(JSONObject device, String name) {
		String locale = device.optString("cl");
		if (name.equals("countryCode")) {
			return locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : "";
		}
		String[][] fields = { { "resolution", "resolution" }, { "locale", "cl" }, { "density", "density" },
				{ "osName", "onm" }, { "osNumber", "onu" }, { "hardwareType", "ht" }, { "platform", "platform" } };
		for (String[] field : fields) {
			if (field[0].equals(name)) {
				return device.optString(field[1]);
			}
		}
		return null;
	}

	private boolean signed(JSONObject auth) {
		if (auth == null || !settings.getProperty("sdkKey").equals(auth.optString("AppSDKKey"))) {
			return false;
		}
		String signed = auth.optString("timestamp") + settings.getProperty("secretKey") + auth.optString("AppSDKKey")
				+ auth.optString("random");
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest)).equals(auth.optString("signature"));
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	private static String success(Object result) throws JSONException {
		JSONObject answer = new JSONObject().put("response", "Success");
		if (result instanceof Double) {
			// org.json writes 10.0 as 10, which the client would read as an Integer
			return answer.toString().replaceFirst("\\}$", ",\"result\":" + result + "}");
		}
		return answer.putOpt("result", result).toString();
	}

	private static String error(String message, String code) {
		try {
			return new JSONObject().put("response", "Error").put("message", message).put("code", code).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> valuesOf(Map<String, Map<String, Object>> byDevice, String key) {
		Map<String, Object> values = byDevice.get(key);
		if (values == null) {
			byDevice.put(key, values = new HashMap<String, Object>());
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private static void move(Map<String, ?> byDevice, String oldKey, String newKey) {
		if (byDevice.containsKey(oldKey)) {
			((Map<String, Object>) byDevice).put(newKey, byDevice.remove(oldKey));
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	private static Date parse(String date) throws JSONException {
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
		} catch (ParseException e) {
			throw new JSONException("Bad date " + date);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
