package com.melrerel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.melrerel.inbox.Message;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import melrerelserver.MelrerelServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for tests and the start: the device, the Melrerel server replacement, and the
 * system's running of started services, which Robolectric leaves to its caller. Test classes
 * run with @LazyApplication(ON), so that each app starts here on a fresh SDK state.
 */
public final class TestHost {

	public static final String ANDROID_ID = "a1b2c3d4e5f60718";

	public static MelrerelServer server;

	private TestHost() {
	}

	/** Creates the manifest's Application, after what an earlier app of this process left is cleared. */
	public static Application startApp() throws Exception {
		server = MelrerelServer.shared();
		drainAsyncTasks();
		if (getStatic(MelrerelManager.class, "databaseHelper") != null) {
			OpenHelperManager.releaseHelper();
			setStatic(MelrerelManager.class, "databaseHelper", null);
		}
		MelrerelManager.setClient(null);
		MelrerelManager.setReady(false);
		MelrerelManager.layoutResources.clear();
		Melrerel.setClient(null);
		UnityPlayer.currentActivity = null;
		UnityPlayer.messages.clear();
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
		Application app = RuntimeEnvironment.getApplication();
		// installed with a target below 23: what the manifest asks for is granted
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** Starts the app and waits until Melrerel is ready and the device registered on the server. */
	public static Application startAppAndAwaitReady() throws Exception {
		Application app = startApp();
		awaitReady();
		return app;
	}

	public static void awaitReady() throws Exception {
		await(new Condition() {
			public boolean met() {
				return MelrerelManager.mReady
						&& MelrerelManager.getSharedPreferences().getBoolean(MelrerelManager.REGISTERED_ON_MELREREL, false);
			}
		});
		// and the first inbox update that Setup started
		drainAsyncTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a message as an update from the server would. */
	public static Message storeMessage(long id, String title, boolean read, boolean deleted, Date expiration)
			throws Exception {
		String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(new Date().getTime() - 86400000L * 30 + id * 1000));
		JSONObject json = new JSONObject().put("MessageID", id).put("MessageGroupID", 100 + id).put("AppID", 1001)
				.put("type", "inbox").put("MessageLink", "http://127.0.0.1/messages/" + id).put("MessageHeader", title)
				.put("MessageDescription", "About " + title).put("MessagePostDate", date).put("MessageUpdateDate", date);
		Message message = Message.FromJson(json);
		message.setRead(read);
		message.setDeleted(deleted);
		if (expiration != null) {
			message.setExpirationDate(expiration);
		}
		MelrerelManager.getHelper().getMessageDao().createOrUpdate(message);
		return message;
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	/** Lets the main thread and the started services run until the condition holds. */
	public static void await(Condition condition) throws Exception {
		for (int i = 0; !condition.met(); i++) {
			if (i > 3000) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service that the app started, as the system would. */
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** Waits for the AsyncTasks queued so far. */
	public static void drainAsyncTasks() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(60, TimeUnit.SECONDS)) {
			fail("AsyncTasks still running");
		}
	}

	public static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
