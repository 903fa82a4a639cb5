/* Stand-in for the channel sign-in and billing SDK (not served): only the calls PriroTorSDK makes. */
package com.prirotor.nsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.exception.NSdkException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keeps one shared instance whose state is set by init and login and cleared by reset. Each answer
 * goes straight to the caller's listener on the caller's thread, except exit, whose dialog buttons
 * answer 50 or 51. login throws until init has accepted a non-empty appId and appKey, and it
 * derives the same uid each time from the appId and the device's Android ID. pay answers with
 * whatever code setPayAnswer last stored, which is 31 by default. getChannel reads manifest
 * meta-data only once NSdkApplication has been created; before that, those parts are empty.
 */
public final class NSdk {
	private static final String TAG = "NSdk";
	private static final String SDK_VERSION = "1.0.0";
	private static final int UNPAID = 31;
	private static final NSdk INSTANCE = new NSdk();
	private static volatile int sPayAnswer = UNPAID;

	private NSAppInfo appInfo;
	private String uid;
	private NSdkListener<String> switchListener;
	private NSRoleInfo roleInfo;

	private NSdk() {
	}

	public static NSdk getInstance() {
		return INSTANCE;
	}

	/** Test only: the code every later pay answers with. */
	public static void setPayAnswer(int code) {
		sPayAnswer = code;
	}

	/** Test only: back to defaults, not initialised, nobody signed in. */
	public static synchronized void reset() {
		sPayAnswer = UNPAID;
		INSTANCE.appInfo = null;
		INSTANCE.uid = null;
		INSTANCE.switchListener = null;
		INSTANCE.roleInfo = null;
	}

	public synchronized void init(Activity activity, NSAppInfo info, NSdkListener<String> listener) {
		if (info != null && !isEmpty(info.appId) && !isEmpty(info.appKey)) {
			appInfo = info;
			listener.callback(10, "init ok appId=" + info.appId);
		} else {
			appInfo = null;
			listener.callback(11, "init failed: appId and appKey are required");
		}
	}

	public synchronized void login(Activity activity, NSdkListener<NSLoginResult> listener) throws NSdkException {
		if (appInfo == null) {
			throw new NSdkException("login before a successful init");
		}
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = appInfo.appId + ":" + (androidId == null ? "" : androidId);
		uid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		NSLoginResult result = new NSLoginResult();
		result.sid = UUID.randomUUID().toString().replace("-", "");
		result.uid = uid;
		result.msg = "login ok";
		Log.d(TAG, "login uid=" + uid);
		listener.callback(20, result);
	}

	public synchronized void logout(Activity activity) {
		Log.d(TAG, "logout uid=" + uid);
		uid = null;
	}

	public void pay(Activity activity, NSPayInfo info, NSdkListener<String> listener) {
		int code = sPayAnswer;
		Log.d(TAG, "pay productId=" + info.productId + " price=" + info.price + " answer=" + code);
		listener.callback(code, "pay answer " + code + " for " + info.productId);
	}

	public void exit(Activity activity, final NSdkListener<Void> listener) throws NSdkException {
		if (activity == null) {
			throw new NSdkException("exit needs an activity for its prompt");
		}
		new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.callback(50, null))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.callback(51, null))
				.show();
	}

	public synchronized void setAccountSwitchListener(NSdkListener<String> listener) {
		switchListener = listener;
	}

	/** Signs the current account out; the switch listener hears 60, or 61 when nobody was signed in. */
	public synchronized void accountSwitch(Activity activity) {
		boolean signedIn = uid != null;
		uid = null;
		Log.d(TAG, "accountSwitch signedIn=" + signedIn);
		if (switchListener != null) {
			switchListener.callback(signedIn ? 60 : 61, signedIn ? "signed out" : "no account signed in");
		}
	}

	/** "channel@subchannel@appId" from the manifest meta-data and init's app id. */
	public synchronized String getChannel() {
		return metaData("nsdk_channel") + "@" + metaData("nsdk_sub_channel") + "@"
				+ (appInfo == null ? "" : appInfo.appId);
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public synchronized void submitGameInfo(Activity activity, NSRoleInfo info) {
		roleInfo = info;
		Log.d(TAG, "submitGameInfo roleId=" + info.roleId + " roleName=" + info.roleName + " roleLevel="
				+ info.roleLevel + " zoneId=" + info.zoneId + " zoneName=" + info.zoneName + " dataType="
				+ info.dataType + " ext=" + info.ext);
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
	}

	public void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart " + activity);
	}

	public void onConfigurationChanged(Activity activity, Configuration config) {
		Log.d(TAG, "onConfigurationChanged " + activity + " " + config);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "onNewIntent " + activity + " " + intent);
	}

	private static String metaData(String key) {
		Application app = NSdkApplication.application;
		if (app == null) {
			return "";
		}
		try {
			Bundle meta = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? "" : meta.getString(key, "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
