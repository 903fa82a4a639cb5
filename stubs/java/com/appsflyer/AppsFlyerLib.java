/* Stand-in for the AppsFlyer tracking SDK (tracking, not served): keeps the dev key and logs the start. */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public final class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
	private volatile String devKey;

	private AppsFlyerLib() {
	}

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String key) {
		devKey = key;
		Log.d(TAG, "startTracking package=" + application.getPackageName() + " devKey=" + devKey);
	}
}
