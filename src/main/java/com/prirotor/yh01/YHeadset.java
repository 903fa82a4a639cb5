/*
 * Reports wired-headset plugging to Unity. init registers a receiver for the headset-plug
 * broadcast on the current Unity activity. Each broadcast updates a shared flag, which is then
 * sent as "1" or "0" to the OnHeadsetStateChanged method of the Unity object named in init. uninit
 * clears that name before unregistering, so nothing is sent afterwards, and init must run before
 * uninit.
 */
package com.prirotor.yh01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

public class YHeadset {
	private static String _monitorObject;
	private static boolean _isHeadsetOn = false;

	private static class YHeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the broadcast has no state extra, it counts as unplugged.
			int state = intent.getIntExtra("state", 0);
			_isHeadsetOn = (state != 0);
			onHeadsetStateChanged();
		}
	}

	private static YHeadsetReceiver _headsetReceiver = null;

	public static void init(String monitorObject) {
		_monitorObject = monitorObject;
		_headsetReceiver = new YHeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		UnityPlayer.currentActivity.registerReceiver(_headsetReceiver,
				filter);
	}

	public static void uninit() {
		_monitorObject = null;
		UnityPlayer.currentActivity.unregisterReceiver(_headsetReceiver);
	}

	private static void onHeadsetStateChanged() {
		if (_monitorObject != null) {
			UnityPlayer.UnitySendMessage(_monitorObject,
					"OnHeadsetStateChanged", _isHeadsetOn ? "1" : "0");
		}
	}
}
