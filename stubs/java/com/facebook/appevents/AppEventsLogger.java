/* Stand-in for the Facebook SDK (app events, not served): only logs. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
		Log.d("FbStub", "activateApp " + context.getPackageName());
	}
}
