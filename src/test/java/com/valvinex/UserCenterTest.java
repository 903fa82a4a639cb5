/*
 * Drives the user center end to end under Robolectric against the account server that
 * TestSupport.server() starts. Each test that needs an account first registers a fresh name
 * through the login, account and registration screens, then opens UserManagerActivity from
 * MainActivity. The helpers tap a button, answer any sign-in screen it starts for result with a
 * chosen result code and intent, and return the toast text. Binding, unbinding and password
 * changes are then checked by that toast, by the labels on screen, by Utils.getUsedUser() and by
 * direct Network calls whose JSON code is compared. Two further tests check the Google achievement
 * and leaderboard intents and the Gocpa log lines.
 */
package com.valvinex;

import static com.valvinex.TestSupport.answer;
import static com.valvinex.TestSupport.open;
import static com.valvinex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.landedex.sdk.R;
import com.unity3d.player.UnityPlayer;
import com.valvinex.TestSupport.Screen;
import com.valvinex.activity.ChangePasswordActivity;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.UserManagerActivity;
import com.valvinex.activity.UsernameLoginActivity;
import com.valvinex.activity.UsernameRegistActivity;
import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.model.User;
import com.valvinex.net.Network;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private static final String PWD = "secret123";
	/**
	 * Static, so it keeps counting across every test in the JVM; the server also lives for the
	 * whole JVM and refuses a name it already holds, so each login() must register a new name.
	 */
	private static int accounts;
	private MainActivity main;
	private String name;

	@Before
	public void setUp() throws Exception {
		// Clearing Unity's messages makes login()'s wait for loginSuccessCB match only this test's
		// login; unlike TestSupport.startMain, this does not reset the pay or NSdk state.
		UnityPlayer.messages.clear();
		Games.reset();
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void userCenterBindsAndUnbindsGoogleAndFacebook() throws Exception {
		login();
		UserManagerActivity uc = openUserCenter();
		assertEquals(name, text(uc, R.id.text_mgr_username));
		assertEquals(uc.getString(R.string.text_bind_google), text(uc, R.id.text_mgr_bind_google));
		assertEquals(uc.getString(R.string.text_bind_facebook), text(uc, R.id.text_mgr_bind_fb));

		// Third-party ids are built from the account name so they differ in each test; the server
		// refuses an id that is already bound to another account.
		String gid = name + "g", fid = name + "f";
		// tap also asserts that the button starts a screen for result with this request code: 9001
		// for the Google button and 6401 for the Facebook button.
		assertEquals(uc.getString(R.string.tip_bind_success), tap(uc, R.id.btn_mgr_bind_google, 9001, Activity.RESULT_OK,
				new Intent().putExtra("id", gid).putExtra("name", "Gina").putExtra("photo", "https://img.test/g.png")));
		assertEquals(uc.getString(R.string.text_unbind_google), text(uc, R.id.text_mgr_bind_google));
		assertEquals(uc.getString(R.string.tip_bind_success), tap(uc, R.id.btn_mgr_bind_fb, 6401, Activity.RESULT_OK,
				new Intent().putExtra("id", fid).putExtra("name", "Fred").putExtra("picture", "https://img.test/f.png")));
		assertEquals(uc.getString(R.string.text_unbind_facebook), text(uc, R.id.text_mgr_bind_fb));
		User user = Utils.getUsedUser();
		// The test expects only the path of the Google photo URL to be kept ("/g.png"), but the
		// whole Facebook picture URL.
		assertEquals(Arrays.asList(1, gid, "Gina", "/g.png", 1, fid, "Fred", "https://img.test/f.png"), Arrays.asList(
				user.googleBind, user.googleId, user.googleName, user.googlePic,
				user.facebookBind, user.facebookId, user.facebookName, user.facebookPic));

		// Reopening the user center checks that the unbind labels come from the stored user and
		// not from the earlier screen; unbind taps pass request code 0, because no sign-in screen
		// is expected.
		uc = openUserCenter();
		assertEquals(uc.getString(R.string.text_unbind_google), text(uc, R.id.text_mgr_bind_google));
		assertEquals(uc.getString(R.string.text_unbind_facebook), text(uc, R.id.text_mgr_bind_fb));
		assertEquals(uc.getString(R.string.tip_unbind_success), tap(uc, R.id.btn_mgr_bind_google, 0, 0, null));
		assertEquals(uc.getString(R.string.text_bind_google), text(uc, R.id.text_mgr_bind_google));
		assertEquals(uc.getString(R.string.tip_unbind_success), tap(uc, R.id.btn_mgr_bind_fb, 0, 0, null));
		assertEquals(uc.getString(R.string.text_bind_facebook), text(uc, R.id.text_mgr_bind_fb));
		user = Utils.getUsedUser();
		// After unbinding, the flags are 0 and every id, name and picture is the empty string, not
		// null.
		assertEquals(Arrays.asList(0, "", "", "", 0, "", "", ""), Arrays.asList(
				user.googleBind, user.googleId, user.googleName, user.googlePic,
				user.facebookBind, user.facebookId, user.facebookName, user.facebookPic));
	}

	@Test
	public void refusedOrCancelledBindChangesNothing() throws Exception {
		login();
		String taken = name + "x";
		// A Google login with this id makes the server create a separate account bound to it, so
		// binding the same id below is refused as bound elsewhere.
		assertEquals("0", call(cb -> Network.Instance().doThirdPartyLogin(taken, "", Constants.TYPE_GOOGLE, cb))
				.getString("code"));
		UserManagerActivity uc = openUserCenter();
		String fail = uc.getString(R.string.tip_bind_fail);
		// A refused bind and a cancelled Google or Facebook sign-in all end in the same
		// tip_bind_fail toast and leave the labels and the stored user unbound.
		assertEquals(fail, tap(uc, R.id.btn_mgr_bind_google, 9001, Activity.RESULT_OK, new Intent().putExtra("id", taken)));
		assertEquals(fail, tap(uc, R.id.btn_mgr_bind_google, 9001, Activity.RESULT_CANCELED, null));
		assertEquals(fail, tap(uc, R.id.btn_mgr_bind_fb, 6401, Activity.RESULT_CANCELED, null));
		assertEquals(uc.getString(R.string.text_bind_google), text(uc, R.id.text_mgr_bind_google));
		assertEquals(uc.getString(R.string.text_bind_facebook), text(uc, R.id.text_mgr_bind_fb));
		User user = Utils.getUsedUser();
		assertEquals(Arrays.asList(0, "", 0, ""), Arrays.asList(user.googleBind, user.googleId, user.facebookBind, user.facebookId));
	}

	@Test
	public void changePasswordRejectsBadInputWithoutSending() throws Exception {
		login();
		UserManagerActivity uc = openUserCenter();
		uc.findViewById(R.id.btn_mgr_change_pwd).performClick();
		ChangePasswordActivity cp = start(uc, ChangePasswordActivity.class);
		// The dialog count taken here must be unchanged at the end, so invalid input has to be
		// rejected before any dialog is shown.
		int dialogs = ShadowDialog.getShownDialogs().size();
		String err = cp.getString(R.string.tip_password_err);
		assertEquals(err, change(cp, "", "newpass12", "newpass12"));
		assertEquals(err, change(cp, PWD, "", ""));
		assertEquals(cp.getString(R.string.tip_password_noequal), change(cp, PWD, "newpass12", "newpass21"));
		// "short12" has 7 characters while the accepted "newpass12" has 9, so the length rule
		// falls between them; the next two cases show an underscore refused in either the old or
		// the new password.
		assertEquals(err, change(cp, PWD, "short12", "short12"));
		assertEquals(err, change(cp, "sec_ret123", "newpass12", "newpass12"));
		assertEquals(err, change(cp, PWD, "new_pass12", "new_pass12"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(cp.isFinishing());
		// A direct login with the original password still succeeding proves that nothing reached
		// the server.
		assertEquals("0", loginCode(PWD));
	}

	@Test
	public void changePasswordOnServer() throws Exception {
		login();
		UserManagerActivity uc = openUserCenter();
		uc.findViewById(R.id.btn_mgr_change_pwd).performClick();
		ChangePasswordActivity cp = start(uc, ChangePasswordActivity.class);
		// A wrong old password gives tip_changepwd_fail, yet the screen still finishes, as the
		// wait on the next line requires.
		assertEquals(cp.getString(R.string.tip_changepwd_fail), change(cp, "wrongpass1", "newpass12", "newpass12"));
		waitFor(cp::isFinishing);
		assertEquals("0", loginCode(PWD));

		uc.findViewById(R.id.btn_mgr_change_pwd).performClick();
		cp = start(uc, ChangePasswordActivity.class);
		assertEquals(cp.getString(R.string.tip_changepwd_success), change(cp, PWD, "newpass12", "newpass12"));
		waitFor(cp::isFinishing);
		assertEquals("0", loginCode("newpass12"));
		// After the change, the old password is answered with "61", the server's wrong-password
		// code.
		assertEquals("61", loginCode(PWD));
	}

	@Test
	public void googleAchievementsAndLeaderboardsShowProgress() throws Exception {
		// The idle runs the work that init posts to the main looper before the Google calls.
		main.init("ValvinexSDK", "");
		shadowOf(Looper.getMainLooper()).idle();
		main.unlockGoogleAchievement("ach1");
		main.updateScoreOnGoogleLeaderboard("lb1", 50);
		// The leaderboard intent later carries 50, so the lower score sent after it does not
		// replace the higher one.
		main.updateScoreOnGoogleLeaderboard("lb1", 20);
		main.showGoogleAchievement();
		// Both Google screens are started for result with request code 5001 and are read here
		// without being answered.
		IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5001, shown.requestCode);
		assertEquals(Arrays.asList("ach1"), shown.intent.getStringArrayListExtra("unlocked"));
		main.showGoogleLeaderboard();
		shown = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5001, shown.requestCode);
		assertEquals(50L, shown.intent.getBundleExtra("scores").getLong("lb1"));
	}

	@Test
	public void gocpaReportsDeviceAndEvents() {
		// Three log lines are expected: a device report first, although this test asks for none,
		// then one line for each event.
		main.reportGocpaEvent("level5");
		main.reportGocpaPurchaseEvent("buy", 1.99f, "TWD");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Gocpa");
		assertEquals(3, logs.size());
		assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith(
				"reportDevice appId=YOUR_GOCPA_APP_ID advertiserId=YOUR_GOCPA_ADVERTISER_ID"));
		assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("reportEvent name=level5 "));
		// The float amount 1.99f is expected to be logged as "1.99", with the currency after it.
		assertTrue(logs.get(2).msg, logs.get(2).msg.startsWith("reportEvent name=buy amount=1.99 currency=TWD"));
	}

	/** Unity's init and login, then a new account registered on the login screens. */
	private void login() throws Exception {
		// The pre-increment makes the first name "uCenter1".
		name = "uCenter" + (++accounts);
		main.init("ValvinexSDK", "");
		main.login();
		// Each open waits for the parent to start a screen for result, then builds that screen
		// from the recorded intent: login, then account, then registration.
		Screen<MainLoginActivity> login = open(main);
		login.activity.findViewById(R.id.btn_main_valvinex).performClick();
		Screen<UsernameLoginActivity> account = open(login.activity);
		account.activity.findViewById(R.id.btn_username_regist).performClick();
		Screen<UsernameRegistActivity> regist = open(account.activity);
		((EditText) regist.activity.findViewById(R.id.edit_reg_username)).setText(name);
		((EditText) regist.activity.findViewById(R.id.edit_reg_password)).setText(PWD);
		regist.activity.findViewById(R.id.btn_reg_regist).performClick();
		// Registration finishes only after the server answers on OkHttp's thread, so the test
		// waits while idling the looper.
		waitFor(regist.activity::isFinishing);
		// Results go back child first, because each parent sees its child's result only when it is
		// handed over; the chain ends in MainActivity telling Unity that the login succeeded.
		regist.returnResult();
		account.returnResult();
		login.returnResult();
		waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("ValvinexSDK.loginSuccessCB(")));
	}

	private UserManagerActivity openUserCenter() {
		// The user center is started with startActivity, not for result, so start() reads it with
		// getNextStartedActivity.
		main.openUserCenter(main);
		return start(main, UserManagerActivity.class);
	}

	private static <T extends Activity> T start(Activity parent, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so calling start twice for one
		// click fails on the second call.
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a button, answers the sign-in screen it asks for (requestCode 0: none) and returns the toast it ends with. */
	private static String tap(Activity a, int button, int requestCode, int resultCode, Intent data) throws Exception {
		// The count taken before the click makes the wait end only on a new toast, even if an
		// earlier toast had the same text.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(button).performClick();
		if (requestCode != 0) {
			// peek leaves the request queued, because answer() takes it off the queue itself.
			assertEquals(requestCode, shadowOf(a).peekNextStartedActivityForResult().requestCode);
			answer(a, resultCode, data);
		}
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String change(ChangePasswordActivity cp, String old, String new1, String new2) throws Exception {
		((EditText) cp.findViewById(R.id.edit_change_oldpassword)).setText(old);
		((EditText) cp.findViewById(R.id.edit_change_newpassword1)).setText(new1);
		((EditText) cp.findViewById(R.id.edit_change_newpassword2)).setText(new2);
		// The change button starts no screen, so request code 0 skips the answering step.
		return tap(cp, R.id.btn_change, 0, 0, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String loginCode(String password) throws Exception {
		// Logs in by name straight through Network, so the server's current password is checked
		// without the screens; "0" means success.
		return call(cb -> Network.Instance().doUsernameLogin(name, password, 0, "", cb)).getString("code");
	}

	private static JSONObject call(Consumer<Network.OpResultCallBack> request) throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		// The callback stores only the raw response and ignores the ok flag; if it never fires,
		// waitFor gives up after 10 seconds with an AssertionError.
		request.accept((ok, res) -> result.set(res));
		waitFor(() -> result.get() != null);
		return new JSONObject(result.get());
	}
}
