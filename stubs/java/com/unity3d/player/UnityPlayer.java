/* Stand-in for the Unity engine's player (not served): the current activity and the messages sent to the game. */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Every message sent to the game, as "object.method(message)". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = obj + "." + method + "(" + msg + ")";
		messages.add(line);
		System.out.println(line);
	}
}
