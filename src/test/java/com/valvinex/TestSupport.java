package com.valvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.pay.IabHelper;
import com.prirotor.nsdk.NSdk;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import tw.com.mycard.paymentsdk.MyCardSDK;

/**
 * Does Android's and the account server's part for the tests and the start examples: Robolectric
 * neither starts the activity that startActivityForResult asks for nor returns its result.
 */
public class TestSupport {
	private static AccountServer server;

	/** The stand-in account server at the manifest's st_server_url and st_app_key, started once per JVM. */
	public static synchronized AccountServer server() throws Exception {
		if (server == null) {
			Context context = RuntimeEnvironment.getApplication();
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			server = AccountServer.start(Uri.parse(meta.getString("st_server_url")).getPort(),
					meta.getString("st_app_key"));
		}
		return server;
	}

	/** Fresh stand-in state (store empty, unpaid, pay type 1) and MainActivity launched as Unity's host. */
	public static MainActivity startMain() throws Exception {
		UnityPlayer.messages.clear();
		IabHelper.reset();
		MyCardSDK.setPaid(false);
		NSdk.reset();
		Games.reset();
		server().setPayType(1);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Idles the main looper until the condition holds; network answers come on OkHttp's thread. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A screen that parent started for result, built from the recorded intent. */
	public static class Screen<T extends Activity> {
		public final Activity parent;
		public final ShadowActivity.IntentForResult request;
		public final T activity;

		Screen(Activity parent, ShadowActivity.IntentForResult request, T activity) {
			this.parent = parent;
			this.request = request;
			this.activity = activity;
		}

		/** Hands the screen's result back to its parent, as Android does when it finishes. */
		public void returnResult() {
			ShadowActivity child = shadowOf(activity);
			shadowOf(parent).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for parent to ask for a screen, then builds it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> Screen<T> open(Activity parent) throws Exception {
		waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		Class<T> cls = (Class<T>) Class.forName(request.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, request.intent).setup().get();
		System.out.println("screen opened: " + cls.getSimpleName());
		return new Screen<T>(parent, request, activity);
	}

	/** Plays the user on a sign-in screen (no activity of ours): answers it with resultCode and data. */
	public static Intent answer(Activity parent, int resultCode, Intent data) throws Exception {
		waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(request.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		return request.intent;
	}
}
