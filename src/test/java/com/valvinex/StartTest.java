/*
 * Launches MainActivity under Robolectric and checks start-up: the application object is
 * MyApplication, UnityPlayer.currentActivity is the launched activity, and the Network singleton
 * holds the expected app id, key and server URL. A second test builds every SDK screen from an
 * intent with an empty "data" bundle, then shows a custom toast and reads its text back.
 */
package com.valvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.MyApplication.MyApplication;
import com.landedex.sdk.R;
import com.unity3d.player.UnityPlayer;
import com.valvinex.activity.ChangePasswordActivity;
import com.valvinex.activity.FindPwdActivity;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.PayActivity;
import com.valvinex.activity.SavePasswordActivity;
import com.valvinex.activity.UserManagerActivity;
import com.valvinex.activity.UsernameLoginActivity;
import com.valvinex.activity.UsernameRegistActivity;
import com.valvinex.common.Utils;
import com.valvinex.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainActivityStartsUnderMyApplicationWithManifestSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertSame(main, UnityPlayer.currentActivity);
		Network network = Network.Instance();
		// ReflectionHelpers reads Network's private fields by name, so renaming appId, appKey or
		// serverUrl in Network breaks this test without any compile error.
		assertEquals(1001, (int) ReflectionHelpers.getField(network, "appId"));
		assertEquals("stkey-security", ReflectionHelpers.getField(network, "appKey"));
		assertEquals("http://127.0.0.1:18080", ReflectionHelpers.getField(network, "serverUrl"));
	}

	@Test
	public void eachScreenOpensWithItsViewsAndTheToastShows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Class<?>[] screens = { MainLoginActivity.class, UsernameLoginActivity.class, UsernameRegistActivity.class,
				FindPwdActivity.class, SavePasswordActivity.class, ChangePasswordActivity.class,
				UserManagerActivity.class, PayActivity.class };
		for (Class<?> screen : screens) {
			// Each screen gets an empty Bundle under "data", so its setup() runs with that extra
			// present but holding no values.
			Intent intent = new Intent(main, screen).putExtra("data", new Bundle());
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
		}

		Utils.getCustomToast(main, "hello", Toast.LENGTH_SHORT).show();
		// The toast's custom view is searched for R.id.toasttext from the SDK's R class; if that
		// view lacks the id, getText() throws before the comparison runs.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext);
		assertEquals("hello", text.getText().toString());
	}
}
