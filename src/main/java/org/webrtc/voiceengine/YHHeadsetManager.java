/*
 * Tracks whether a wired or Bluetooth headset is connected, reports a combined status code to
 * VoiceInterface, and routes audio on an attached AudioDeviceAndroid to match. A single lazily
 * created instance registers two broadcast receivers when it is constructed, then reads the
 * starting wired and Bluetooth states from AudioManager and BluetoothAdapter. Receiver callbacks
 * update the two flags through the public setters. Each setter reports the status only when the
 * combined code changes, then reroutes. Routing does nothing until setAudioDevice supplies a
 * device.
 */
package org.webrtc.voiceengine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.prirotor.voice.VoiceInterface;

public class YHHeadsetManager {
	private static final String TAG_YH_HS = "YHHS";
	private static YHHeadsetManager _sharedManager = null;
	private boolean _wireHeadsetOn;
	private boolean _btHeadsetOn;

	private class YWireHSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The plug broadcast carries a "state" extra. Any nonzero value counts as plugged in,
			// and a missing extra defaults to 0, which counts as unplugged.
			boolean on = intent.getIntExtra("state", 0) != 0;
			setWireHeadsetStatus(on);
		}

	}

	private class YBTHSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only headset-profile connection-state broadcasts are acted on; the receiver is
			// registered for that action alone.
			if (intent.getAction().equals(
					BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
				// Connecting and disconnecting states are only logged and leave the flag unchanged.
				if (state == BluetoothProfile.STATE_DISCONNECTED) {
					setBTHeadsetStatus(false);
				} else if (state == BluetoothProfile.STATE_CONNECTED) {
					setBTHeadsetStatus(true);
				}else {
					Log.i(TAG_YH_HS,
							"YHHeadsetManager,BT HS Status:" + state);
				}
			}
		}

	}

	private AudioDeviceAndroid _audioDevice = null;

	@SuppressLint("NewApi")
	private YHHeadsetManager() {
		// -1 means no status has been reported yet
		_reportedStatus = -1;
		_wireHeadsetOn = false;
		_btHeadsetOn = false;
		_wireHSReceiver = new YWireHSReceiver();
		IntentFilter wireFilter = new IntentFilter();
		wireFilter
				.addAction(Intent.ACTION_HEADSET_PLUG);
		UnityPlayer.currentActivity.getApplicationContext().registerReceiver(
				_wireHSReceiver, wireFilter);
		_btHSReceiver = new YBTHSReceiver();
		IntentFilter btFilter = new IntentFilter();
		btFilter
				.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		UnityPlayer.currentActivity.getApplicationContext().registerReceiver(
				_btHSReceiver, btFilter);
		
		int apiLevel = Build.VERSION.SDK_INT;
		
		Log.i(TAG_YH_HS,
				"YHHeadsetManager inited:apiLevel:" + apiLevel);
		
		// The profile connection state is only queried on ICE_CREAM_SANDWICH and later. On older
		// levels the Bluetooth flag stays false until a broadcast arrives, and any exception here
		// is logged with the flag left false.
		if(apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			try{
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				_btHeadsetOn = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
			}catch(Exception e){
				Log.e(TAG_YH_HS,
						"Get BT State failed:" + e.getMessage());
			}
		}
		
		Log.i(TAG_YH_HS,
				"Blue Tooth Status:" + _btHeadsetOn);
		
		try {
			AudioManager audioManager = 
				(AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			_wireHeadsetOn = audioManager.isWiredHeadsetOn();
			
		}catch(Exception e){
			Log.e(TAG_YH_HS,
					"Get HS Status failed:" + e.getMessage());
		}
		
		Log.i(TAG_YH_HS,
				"WireHS Status:" + _wireHeadsetOn);
		
		// _reportedStatus is still -1 here, so the initial status is always reported.
		setHeadsetStatusIfChanged();
	}

	private int _reportedStatus;
	
	/**
	 * Deduplicates reports. For example, with a wired headset plugged in, connecting Bluetooth
	 * leaves the status at 1, so nothing is sent again.
	 */
	private void setHeadsetStatusIfChanged(){
		int newStatus = getHSStatus();
		if (newStatus != _reportedStatus){
			_reportedStatus = newStatus;
			VoiceInterface.setHeadsetStatus(newStatus);
		}
	}
	
	
	/**
	 * Sends the current status unconditionally, bypassing the change check, and leaves
	 * _reportedStatus untouched.
	 */
	public void triggerHeadsetStatus() {
		VoiceInterface.setHeadsetStatus(getHSStatus());
	}
	
	/**
	 * When no device is attached, the setters still report status changes but no routing takes
	 * place.
	 */
	private void routeAudio(){
		if (_audioDevice != null){
			int hsStatus = getHSStatus();
			Log.i(TAG_YH_HS,
					"Route Audio,hs status:" + hsStatus);
			switch(hsStatus){
			case HS_STATUS_NONE:
				routeToSpeaker();
				break;
			case HS_STATUS_WIRE:
				routeToWire();
				break;
			case HS_STATUS_BT:
				routeToBT();
				break;
			}

		}
	}
	
	/**
	 * Tears down the Bluetooth SCO link before switching playout to the speaker, so audio does not
	 * stay on the headset.
	 */
	private void routeToSpeaker(){
		unRouteToBT();
		Log.i(TAG_YH_HS,"Audio Route To Speaker");
		try{
			_audioDevice.SetPlayoutSpeaker(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void unrouteToSpeaker(){
		Log.i(TAG_YH_HS,"Audio UnRoute From Speaker");
		try{
			if (_audioDevice != null){
				_audioDevice.SetPlayoutSpeaker(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void unRouteToBT(){
		Log.i(TAG_YH_HS,"Audio UnRoute From BT");
		try{
			AudioManager audioManager = 
				(AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null){
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the speaker off first. It then marks SCO on and starts the SCO connection, in that
	 * order.
	 */
	private void routeToBT(){
		unrouteToSpeaker();
		Log.i(TAG_YH_HS,"Audio Route To BT");
		try{
			AudioManager audioManager = 
				(AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null){
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * No call selects the wired headset; clearing both the speaker and SCO is the whole step.
	 */
	private void routeToWire(){
		unrouteToSpeaker();	
		unRouteToBT();
		Log.i(TAG_YH_HS,"Audio Route To Wire");
	}

	/**
	 * An unchanged value is ignored, so duplicate broadcasts neither report nor reroute. The
	 * status is reported before audio is rerouted.
	 */
	public void setWireHeadsetStatus(boolean on) {
		if (_wireHeadsetOn != on) {
			_wireHeadsetOn = on;
			setHeadsetStatusIfChanged();
			Log.i(TAG_YH_HS,
					"YHHeadsetManager, WireHeadsetOn:" + on);
			routeAudio();
		}
	}

	public void setBTHeadsetStatus(boolean on) {
		if (_btHeadsetOn != on) {
			_btHeadsetOn = on;
			setHeadsetStatusIfChanged();
			Log.i(TAG_YH_HS,
					"YHHeadsetManager, BTHeadsetOn:" + _btHeadsetOn);
			routeAudio();
		}
	}

	/**
	 * Synchronized, so concurrent first calls construct the instance and register its receivers
	 * only once.
	 */
	public static synchronized YHHeadsetManager sharedManager() {
		if (_sharedManager == null) {
			_sharedManager = new YHHeadsetManager();
		}
		return _sharedManager;
	}

	private YWireHSReceiver _wireHSReceiver;
	private YBTHSReceiver _btHSReceiver;
	public static final int HS_STATUS_NONE = 0;
	public static final int HS_STATUS_WIRE = 1;
	public static final int HS_STATUS_BT = 2;

	// A wired headset takes priority over a Bluetooth one
	public int getHSStatus() {
		if (_wireHeadsetOn)
			return HS_STATUS_WIRE;
		if (_btHeadsetOn)
			return HS_STATUS_BT;
		return HS_STATUS_NONE;
	}
	
	/**
	 * A non-null device resets _reportedStatus to -1, which forces the current status to be sent
	 * again even if it has not changed. Passing null skips the report and clears the device, which
	 * makes later routeAudio calls no-ops.
	 */
	public void setAudioDevice(AudioDeviceAndroid audioDevice){
		if (audioDevice != null){
			_reportedStatus = -1;
			setHeadsetStatusIfChanged();
		}
		_audioDevice = audioDevice;
		routeAudio();
	}
}
