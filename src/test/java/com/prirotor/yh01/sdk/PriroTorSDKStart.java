package com.prirotor.yh01.sdk;

import static com.valvinex.TestSupport.waitFor;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example for PriroTorSDK (not part of the test run): launches the activity, makes the calls
 * Unity makes, and prints each UnitySendMessage as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class PriroTorSDKStart {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(PriroTorSDK.class).setup();
		PriroTorSDK.initSDK("SdkRoot", "OnSdkMessage", "1001", "stkey-security", "");
		waitFor(() -> UnityPlayer.messages.size() == 1);
		PriroTorSDK.onLogin();
		waitFor(() -> UnityPlayer.messages.size() == 2);
		PriroTorSDK.pay("Security", "gem1", "Gems", "60 gems", 30, 10, 1, 60, 1, "u1", "r1", "Hero", 5, "cp");
		waitFor(() -> UnityPlayer.messages.size() == 3);
		System.out.println("channel " + PriroTorSDK.getChannelId() + "@" + PriroTorSDK.getSubChannelID()
				+ "@" + PriroTorSDK.getAppID() + ", sdk " + PriroTorSDK.getSdkVersion());
	}
}
