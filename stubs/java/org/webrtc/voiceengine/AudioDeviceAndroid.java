/* Stand-in for the voice engine's Java audio device (not served): routes playout to the loudspeaker or not. */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AudioDeviceAndroid {
	private static final String TAG = "AudioDevice";

	public AudioDeviceAndroid() {
	}

	/** Turns the speakerphone on or off through the current activity's AudioManager; 0 on success. */
	public int SetPlayoutSpeaker(boolean loudspeakerOn) {
		AudioManager am = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(loudspeakerOn);
		Log.d(TAG, "SetPlayoutSpeaker " + loudspeakerOn);
		return 0;
	}
}
