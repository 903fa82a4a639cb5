/* Stand-in for the Yunva voice IM SDK's start-up (voice IM, not served): keeps the app id and logs it. */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public final class YvLoginInit {
	private static final String TAG = "YvLoginInit";
	private static volatile String sAppId;

	private YvLoginInit() {
	}

	public static void initApplicationOnCreate(Application application, String appId) {
		sAppId = appId;
		Log.d(TAG, "initApplicationOnCreate package=" + application.getPackageName() + " appId=" + sAppId);
	}
}
