/* Stand-in for the Facebook SDK (sign-in service, not served): only the calls Facebook.java makes. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static final String TAG = "FbStub";
	private static volatile boolean initialized;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context, InitializeCallback callback) {
		initialized = true;
		Log.d(TAG, "initialized");
		if (callback != null) {
			callback.onInitialized();
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public interface InitializeCallback {
		void onInitialized();
	}
}
