/*
 * Stand-in for the Unity engine's UnityPlayer (the engine can't be had here): it keeps the
 * current activity and logs and keeps each message sent to a Unity object, so that a run can
 * read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as "object.method: message", oldest first */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		String received = object + "." + method + ": " + message;
		Log.i("Unity", received);
		messages.add(received);
	}
}
