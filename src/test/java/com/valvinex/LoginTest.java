/*
 * Runs the account login flows end to end, from MainActivity through the login screens to the
 * account server that TestSupport.server() provides. Each flow must end with exactly one Unity
 * message to "ValvinexSDK": loginSuccessCB(uid,name,session) or loginFailCB(). A screen is opened
 * with open(), which takes the activity its parent started. Its result goes back with
 * returnResult, from the innermost screen outwards, so each parent sees its child's result before
 * finishing. Utils.getUsedUser() holds the account saved by the last login.
 */
package com.valvinex;

import static com.valvinex.TestSupport.answer;
import static com.valvinex.TestSupport.open;
import static com.valvinex.TestSupport.server;
import static com.valvinex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landedex.sdk.R;
import com.unity3d.player.UnityPlayer;
import com.valvinex.TestSupport.Screen;
import com.valvinex.activity.FindPwdActivity;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.SavePasswordActivity;
import com.valvinex.activity.UsernameLoginActivity;
import com.valvinex.activity.UsernameRegistActivity;
import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.model.User;
import com.valvinex.net.Network;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Unity's message for any failed or abandoned login.
	 */
	private static final String FAIL = "ValvinexSDK.loginFailCB()";
	/**
	 * The field order must match the order of the values given to submit.
	 */
	private static final int[] LOGIN = { R.id.edit_login_username, R.id.edit_login_password };
	private static final int[] REGIST = { R.id.edit_reg_username, R.id.edit_reg_password, R.id.edit_reg_email };
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
		// Init gets an empty product list, so no Google Play products are requested during these
		// tests.
		main.init("ValvinexSDK", "");
	}

	@Test
	public void facebookCancelOrBackFailsLogin() throws Exception {
		Screen<MainLoginActivity> login = loginScreen();
		login.activity.findViewById(R.id.btn_main_fb).performClick();
		// The Facebook button starts its login screen with request code 6401, and the Google
		// button in thirdParty with 9001.
		assertEquals(6401, shadowOf(login.activity).peekNextStartedActivityForResult().requestCode);
		// A cancelled Facebook result makes the login screen finish with RESULT_CODE_LOGIN_FAIL.
		// Once handed back to MainActivity, this becomes loginFailCB and the tip_login_err toast.
		answer(login.activity, Activity.RESULT_CANCELED, null);
		assertTrue(login.activity.isFinishing());
		assertEquals(Constants.RESULT_CODE_LOGIN_FAIL, shadowOf(login.activity).getResultCode());
		assertEquals(FAIL, handBack(login));
		assertEquals(main.getString(R.string.tip_login_err), ShadowToast.getTextOfLatestToast());

		login = loginScreen();
		// Pressing back on the login screen, with no tap at all, also ends in loginFailCB.
		login.activity.onBackPressed();
		assertEquals(FAIL, handBack(login));
	}

	@Test
	public void guestFirstLoginShowsNewAccountThenSessionLogin() throws Exception {
		Screen<MainLoginActivity> login = loginScreen();
		// On the first guest login, SavePasswordActivity shows the generated account name and
		// password that were just saved as the used user.
		Screen<SavePasswordActivity> save = tap(login, R.id.btn_main_guest);
		User guest = Utils.getUsedUser();
		String password = text(save.activity, R.id.edit_save_password);
		assertEquals(guest.name, text(save.activity, R.id.edit_save_username));
		assertFalse(password.isEmpty());
		save.activity.findViewById(R.id.btn_save).performClick();
		assertEquals(main.getString(R.string.tip_save_pwd), ShadowToast.getTextOfLatestToast());
		// The save screen's result goes to the login screen first, and that result to
		// MainActivity, which sends the single success message.
		assertEquals(success(guest), handBack(save, login));
		// The welcome toast uses a custom view whose text is the account name followed by a fixed
		// greeting.
		TextView welcome = ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext);
		assertEquals(guest.name + "，歡迎進入遊戲", welcome.getText().toString());

		// With a saved session, login opens no screen and answers Unity directly, so the message
		// count reaches 2.
		main.login();
		waitFor(() -> UnityPlayer.messages.size() == 2);
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		assertEquals(guest.uid, Utils.getUsedUser().uid);
		assertEquals(success(Utils.getUsedUser()), last());

		// After the server forgets sessions, the test logs in by name with the saved password. The
		// account screen starts filled in with the guest's name, and the same uid comes back.
		server().forgetSessions();
		login = loginScreen();
		Screen<UsernameLoginActivity> account = tap(login, R.id.btn_main_valvinex);
		assertEquals(guest.name, text(account.activity, R.id.edit_login_username));
		submit(account.activity, R.id.btn_username_login, LOGIN, guest.name, password);
		assertEquals(success(Utils.getUsedUser()), handBack(account, login));
		assertEquals(guest.uid, Utils.getUsedUser().uid);
	}

	@Test
	public void accountRegistrationLoginErrorsAndFindPassword() throws Exception {
		Screen<MainLoginActivity> login = loginScreen();
		Screen<UsernameLoginActivity> account = tap(login, R.id.btn_main_valvinex);
		// Dialogs are counted before submitting, so refused() can check that a rejected entry
		// showed no new dialog and kept the screen open.
		int dialogs = ShadowDialog.getShownDialogs().size();
		submit(account.activity, R.id.btn_username_login, LOGIN, "1lgtMail", "password1");
		refused(account.activity, R.string.tip_username_err, dialogs);
		submit(account.activity, R.id.btn_username_login, LOGIN, "lgtMail01", "pass");
		refused(account.activity, R.string.tip_password_err, dialogs);
		// An unknown name passes the local checks, and the toast comes from the server's answer,
		// so toast() waits for it.
		submit(account.activity, R.id.btn_username_login, LOGIN, "lgtNobody1", "password1");
		toast(R.string.tip_login_no_user);
		Screen<UsernameRegistActivity> reg = tap(account, R.id.btn_username_regist);
		dialogs = ShadowDialog.getShownDialogs().size();
		submit(reg.activity, R.id.btn_reg_regist, REGIST, "lgtMail01", "password1", "lgt@mail");
		refused(reg.activity, R.string.tip_email_err, dialogs);
		submit(reg.activity, R.id.btn_reg_regist, REGIST, "lgtMail01", "password1", "lgt@mail.test");
		assertEquals(success(Utils.getUsedUser()), handBack(reg, account, login));
		User mail = Utils.getUsedUser();
		assertEquals("lgtMail01", mail.name);

		main.logout();
		// Registering a name that is already taken ends in loginFailCB. An empty email is accepted
		// for a new name.
		assertEquals(FAIL, regist("lgtMail01", "password2", ""));
		assertTrue(regist("lgtPlain01", "password2", "").startsWith("ValvinexSDK.loginSuccessCB("));
		assertEquals("lgtPlain01", Utils.getUsedUser().name);

		main.logout();
		login = loginScreen();
		account = tap(login, R.id.btn_main_valvinex);
		// A wrong password and a disabled account each give their own toast, and the screen stays
		// open for another try.
		submit(account.activity, R.id.btn_username_login, LOGIN, "lgtMail01", "password2");
		toast(R.string.tip_login_pwd_err);
		server().setDisabled("lgtMail01", true);
		submit(account.activity, R.id.btn_username_login, LOGIN, "lgtMail01", "password1");
		toast(R.string.tip_login_deny);
		server().setDisabled("lgtMail01", false);
		// Finding the password succeeds for the account registered with an email and fails for the
		// one registered without.
		findPassword(account.activity, "lgtMail01", R.string.tip_findpwd_success);
		findPassword(account.activity, "lgtPlain01", R.string.tip_findpwd_fail);
		submit(account.activity, R.id.btn_username_login, LOGIN, "lgtMail01", "password1");
		assertEquals(success(Utils.getUsedUser()), handBack(account, login));
		assertEquals(mail.uid, Utils.getUsedUser().uid);
	}

	@Test
	public void googleAndFacebookLoginBindUserAndLogoutEndsSession() throws Exception {
		// Google results carry the picture under "photo" and Facebook results under "picture".
		// Either one marks the used user as bound to that provider's id.
		User google = thirdParty(R.id.btn_main_google, 9001, "photo", "lgtGoogle1");
		assertEquals(1, google.googleBind);
		assertEquals("lgtGoogle1", google.googleId);
		main.login();
		waitFor(() -> UnityPlayer.messages.size() == 2);
		google = Utils.getUsedUser();
		assertEquals(success(google), last());
		assertEquals("lgtGoogle1", google.googleId);
		assertFalse(signedOutOfGoogle());
		main.logout();
		// Logout signs out of Google, which the sign-out log line shows, and clears the saved
		// session to "".
		assertTrue(signedOutOfGoogle());
		assertEquals("", Utils.getUsedUser().session);
		String code = sessionCode(google);
		// Polls up to 100 times, 20 ms apart (about 2 s), until the server's answer code for the
		// old session is no longer "0"; the assertion after the loop needs that change.
		for (int i = 0; code.equals("0") && i < 100; i++) {
			Thread.sleep(20);
			code = sessionCode(google);
		}
		assertNotEquals("0", code);
		// Logging in again with the same provider id returns the same uid. A different provider's
		// id gets a different uid.
		assertEquals(google.uid, thirdParty(R.id.btn_main_google, 9001, "photo", "lgtGoogle1").uid);

		main.logout();
		User facebook = thirdParty(R.id.btn_main_fb, 6401, "picture", "lgtFacebook1");
		assertEquals(1, facebook.facebookBind);
		assertEquals("lgtFacebook1", facebook.facebookId);
		assertNotEquals(google.uid, facebook.uid);
		main.logout();
		assertEquals(facebook.uid, thirdParty(R.id.btn_main_fb, 6401, "picture", "lgtFacebook1").uid);
	}

	private static boolean signedOutOfGoogle() {
		return ShadowLog.getLogsForTag("GmsStub").stream().anyMatch(l -> l.msg.equals("signed out"));
	}

	private Screen<MainLoginActivity> loginScreen() throws Exception {
		main.login();
		return open(main);
	}

	private <T extends Activity> Screen<T> tap(Screen<?> screen, int button) throws Exception {
		screen.activity.findViewById(button).performClick();
		return open(screen.activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void submit(Activity activity, int button, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++) {
			((EditText) activity.findViewById(fields[i])).setText(values[i]);
		}
		// The toast shadow is reset first, so the latest toast can only come from this submit. The
		// main looper is then idled to run the click's posted work.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void refused(Activity activity, int tip, int dialogs) {
		assertEquals(main.getString(tip), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	private void toast(int tip) throws Exception {
		waitFor(() -> main.getString(tip).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for each screen to finish and hands its result back; returns the message Unity got then. */
	private static String handBack(Screen<?>... screens) throws Exception {
		// One new message in total is expected, however many screens are handed back.
		int before = UnityPlayer.messages.size();
		for (Screen<?> screen : screens) {
			waitFor(screen.activity::isFinishing);
			screen.returnResult();
		}
		assertEquals(before + 1, UnityPlayer.messages.size());
		return last();
	}

	private static String last() {
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	private static String success(User user) {
		return "ValvinexSDK.loginSuccessCB(" + user.uid + "," + user.name + "," + user.session + ")";
	}

	private String regist(String name, String password, String email) throws Exception {
		Screen<MainLoginActivity> login = loginScreen();
		Screen<UsernameLoginActivity> account = tap(login, R.id.btn_main_valvinex);
		Screen<UsernameRegistActivity> reg = tap(account, R.id.btn_username_regist);
		submit(reg.activity, R.id.btn_reg_regist, REGIST, name, password, email);
		return handBack(reg, account, login);
	}

	private void findPassword(Activity account, String name, int tip) throws Exception {
		account.findViewById(R.id.btn_username_find).performClick();
		// Find-password is started without a result, so its intent is taken and the screen is
		// built from it directly.
		Intent intent = shadowOf(account).getNextStartedActivity();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, intent).setup().get();
		submit(find, R.id.btn_find, new int[] { R.id.edit_find_username }, name);
		toast(tip);
		waitFor(find::isFinishing);
	}

	private User thirdParty(int button, int requestCode, String pictureKey, String id) throws Exception {
		Screen<MainLoginActivity> login = loginScreen();
		login.activity.findViewById(button).performClick();
		assertEquals(requestCode, shadowOf(login.activity).peekNextStartedActivityForResult().requestCode);
		// The answer gives the id, the name "N" plus the id, and a picture URL under the
		// provider's key.
		answer(login.activity, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", "N" + id)
				.putExtra(pictureKey, "https://pic.test/" + id + ".png"));
		String message = handBack(login);
		User user = Utils.getUsedUser();
		assertEquals(success(user), message);
		return user;
	}

	private static String sessionCode(User user) throws Exception {
		CompletableFuture<String> code = new CompletableFuture<>();
		// Asks the server about the stored session directly. It completes with the answer's code,
		// with "network" on failure or "json" on a malformed reply, and waits at most 10 s.
		Network.Instance().doSessionLogin(user.session, user.uid, (ok, result) -> {
			try {
				code.complete(ok ? new JSONObject(result).getString("code") : "network");
			} catch (JSONException e) {
				code.complete("json");
			}
		});
		return code.get(10, TimeUnit.SECONDS);
	}
}
