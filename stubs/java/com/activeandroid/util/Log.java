/* Stand-in for the ActiveAndroid ORM's log helper (not served): forwards to android.util.Log. */
package com.activeandroid.util;

public final class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
