/* Stand-in for the Gocpa tracking SDK's settings (tracking, not served): kept for GocpaTracker's reports. */
package com.gocpa.android.sdk;

public final class GocpaUtil {
	static volatile String appId;
	static volatile String advertiserId;
	static volatile boolean referral;

	private GocpaUtil() {
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAdvertiserId(String id) {
		advertiserId = id;
	}

	public static void setReferral(boolean on) {
		referral = on;
	}
}
