package com.valvinex;

import static com.valvinex.TestSupport.open;
import static com.valvinex.TestSupport.waitFor;

import com.landedex.sdk.R;
import com.unity3d.player.UnityPlayer;
import com.valvinex.TestSupport.Screen;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.SavePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example for MainActivity (not part of the test run): does Unity's part (the calls below)
 * and Android's part (opening the screens asked for), against the stand-in account server. Each
 * UnitySendMessage is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

	@Test
	public void run() throws Exception {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.init("ValvinexSDK", "gem1,gem2");
		main.login();

		Screen<MainLoginActivity> login = open(main);
		System.out.println("player taps the guest button");
		login.activity.findViewById(R.id.btn_main_guest).performClick();
		Screen<SavePasswordActivity> save = open(login.activity);
		save.activity.findViewById(R.id.btn_save).performClick();
		save.returnResult();
		login.returnResult();
		waitFor(() -> UnityPlayer.messages.size() > 0);

		System.out.println("Unity calls pay(\"gem1\", ...)");
		main.pay("gem1", "role1", "s1", "cp");
		waitFor(() -> UnityPlayer.messages.size() > 1);
	}
}
