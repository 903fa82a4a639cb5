/* Stand-in for the Gocpa tracking SDK's tracker (tracking, not served): logs each report with GocpaUtil's settings. */
package com.gocpa.android.sdk;

import android.content.Context;
import android.util.Log;

public final class GocpaTracker {
	private static final String TAG = "Gocpa";
	private static GocpaTracker sInstance;

	private GocpaTracker() {
	}

	public static synchronized GocpaTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GocpaTracker();
		}
		return sInstance;
	}

	public void reportDevice() {
		Log.d(TAG, "reportDevice appId=" + GocpaUtil.appId + " advertiserId=" + GocpaUtil.advertiserId
				+ " referral=" + GocpaUtil.referral);
	}

	public void reportEvent(String name) {
		Log.d(TAG, "reportEvent name=" + name + " appId=" + GocpaUtil.appId);
	}

	public void reportEvent(String name, float amount, String currency) {
		Log.d(TAG, "reportEvent name=" + name + " amount=" + amount + " currency=" + currency
				+ " appId=" + GocpaUtil.appId);
	}
}
