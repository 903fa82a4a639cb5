/*
 * Drives PriroTorSDK as a launched activity and reads what it sends to Unity. Every answer arrives
 * as SdkRoot.OnSdkMessage(json), where the JSON carries a type and a code. NSdk is reset before
 * each test and configured through setPayAnswer, and its log lines show which calls reached it.
 * Each test runs init first, except the one that checks what happens before and after a failed
 * init.
 */
package com.prirotor.yh01.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import com.fenranex.MyApplication.MyApplication;
import com.prirotor.nsdk.NSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PriroTorSDKTest {
	private static final String PREFIX = "SdkRoot.OnSdkMessage(";
	private Activity activity;

	@Before
	public void setUp() {
		// NSdk state, the Unity messages and the static PriroTorSDK.me are all cleared before the
		// activity is built, so each test gets a new SDK instance.
		NSdk.reset();
		UnityPlayer.messages.clear();
		PriroTorSDK.me = null;
		activity = Robolectric.buildActivity(PriroTorSDK.class).setup().get();
	}

	private static void init(String appKey) {
		PriroTorSDK.initSDK("SdkRoot", "OnSdkMessage", "1001", appKey, "");
	}

	/**
	 * Takes message i, for example SdkRoot.OnSdkMessage({"type":"Login","code":1,...}), strips the
	 * prefix and the closing parenthesis, checks type and code, and returns the JSON for further
	 * checks.
	 */
	private static JSONObject message(int i, String type, int code) throws Exception {
		String m = UnityPlayer.messages.get(i);
		assertTrue(m, m.startsWith(PREFIX) && m.endsWith(")"));
		JSONObject json = new JSONObject(m.substring(PREFIX.length(), m.length() - 1));
		assertEquals(m, type, json.getString("type"));
		assertEquals(m, code, json.getInt("code"));
		return json;
	}

	@Test
	public void startRunsMyApplicationAndInstallsCrashHandler() {
		// Launching the activity runs MyApplication, which logs the Java crash handler at INFO
		// under the "YH" tag without an exception and logs no UnsatisfiedLinkError.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertTrue(ShadowLog.getLogsForTag("YH").stream().anyMatch(l -> l.type == Log.INFO
				&& l.msg.equals("InitNative CrashHandler Java") && l.throwable == null));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.throwable instanceof UnsatisfiedLinkError));
		assertEquals(activity, UnityPlayer.currentActivity);
		assertTrue(ShadowLog.getLogsForTag("NSdk").stream().anyMatch(l -> l.msg.equals("onResume " + activity)));
	}

	@Test
	public void initLoginAndLogoutReachUnity() throws Exception {
		init("stkey-security");
		// A successful init answers with code 1 and an empty sid and uid; only the login answer
		// fills them in.
		assertEquals(PREFIX + "{\"type\":\"Init\",\"code\":1,\"sid\":\"\",\"uid\":\"\"})", UnityPlayer.messages.get(0));
		PriroTorSDK.onLogin();
		JSONObject login = message(1, "Login", 1);
		assertFalse(login.getString("sid").isEmpty());
		assertFalse(login.getString("uid").isEmpty());
		PriroTorSDK.onLogout();
		message(2, "LoginOut", 1);
		assertEquals(3, UnityPlayer.messages.size());
	}

	@Test
	public void loginBeforeInitOrAfterFailedInitFails() throws Exception {
		// Login before init fails with code 0. An init with an empty app key also fails with code
		// 0, and after it login still fails. Logout then sends nothing, which is why the count
		// stays at 3.
		PriroTorSDK.onLogin();
		message(0, "Login", 0);
		init("");
		message(1, "Init", 0);
		PriroTorSDK.onLogin();
		message(2, "Login", 0);
		PriroTorSDK.onLogout();
		assertEquals(3, UnityPlayer.messages.size());
	}

	@Test
	public void payAnswersByCode() throws Exception {
		init("stkey-security");
		// With NSdk's default answer the pay reports code 0. Answer 30 reports code 1. Answer 33
		// sends no message and shows a toast instead.
		pay("gem1");
		message(1, "Pay", 0);
		NSdk.setPayAnswer(30);
		pay("gem1");
		message(2, "Pay", 1);
		NSdk.setPayAnswer(33);
		pay("gem1");
		assertEquals(3, UnityPlayer.messages.size());
		assertEquals("正在处理该笔订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoQuickPaysFromTheGameThreadKeepTheirOwnOrders() throws Exception {
		init("stkey-security");
		// Both pays are started from a thread other than the main thread. The main looper is idled
		// only after that thread ends, so NSdk receives them when the queued work runs.
		Thread game = new Thread(() -> {
			pay("gem1");
			pay("gem2");
		});
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		// NSdk must log gem1 and then gem2, so each queued pay kept its own product id. Each log
		// line is cut at " price" to compare only that id.
		assertEquals(Arrays.asList("pay productId=gem1", "pay productId=gem2"), ShadowLog.getLogsForTag("NSdk").stream()
				.filter(l -> l.msg.startsWith("pay ")).map(l -> l.msg.substring(0, l.msg.indexOf(" price"))).collect(Collectors.toList()));
	}

	private static void pay(String productId) {
		PriroTorSDK.pay("Security", productId, "Gems", "60 gems", 30, 10, 1, 60, 1, "u1", "r1", "Hero", 5, "cp");
	}

	@Test
	public void exitGameCancelKeepsGameRunning() {
		init("stkey-security");
		PriroTorSDK.exitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Tapping the negative button closes the exit dialog. The activity keeps running, and the
		// only Unity message is still the one from init.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void channelFactsAndGameInfoAreWhatWasSet() {
		init("stkey-security");
		assertEquals("gp", PriroTorSDK.getChannelId());
		assertEquals("tw", PriroTorSDK.getSubChannelID());
		assertEquals("1001", PriroTorSDK.getAppID());
		assertEquals("1.0.0", PriroTorSDK.getSdkVersion());
		// submitGameInfo passes all seven values to NSdk in order, as one log line of named
		// fields.
		PriroTorSDK.submitGameInfo("r1", "Hero", "5", "z1", "Zone", "levelUp", "x");
		assertTrue(ShadowLog.getLogsForTag("NSdk").stream().anyMatch(l -> l.msg.equals("submitGameInfo roleId=r1"
				+ " roleName=Hero roleLevel=5 zoneId=z1 zoneName=Zone dataType=levelUp ext=x")));
	}
}
