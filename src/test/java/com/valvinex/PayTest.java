/*
 * Runs MainActivity.pay end to end against the Google Play helper's store state, the MyCard SDK
 * and the account server. The server's log under "AccountSrv" shows what each payment reported.
 * Every outcome is a Unity message to "PayObj": payFailCB(sku), paySuccessCB(order,sku) or
 * googleInventoryCB(order,sku). The pay type the server gives at login picks the channel: in these
 * tests 1 opens Google's purchase screen, 2 MyCard's and 4 the chooser.
 */
package com.valvinex;

import static com.valvinex.TestSupport.open;
import static com.valvinex.TestSupport.server;
import static com.valvinex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.pay.IabHelper;
import com.google.pay.Purchase;
import com.google.pay.PurchaseActivity;
import com.google.pay.SkuDetails;
import com.landedex.sdk.R;
import com.unity3d.player.UnityPlayer;
import com.valvinex.TestSupport.Screen;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.PayActivity;
import com.valvinex.activity.SavePasswordActivity;
import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.middle.Google;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import tw.com.mycard.paymentsdk.MyCardPayActivity;
import tw.com.mycard.paymentsdk.MyCardSDK;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String O = "PayObj";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = TestSupport.startMain();
	}

	@Test
	public void initCachesOnlyTheAskedSkusTheStoreKnows() throws Exception {
		// The store knows gem1 and gem3, but an empty product list caches nothing, even once
		// Google init has logged success.
		store("gem1", "gem3");
		main.init(O, "");
		waitFor(() -> ShadowLog.getLogsForTag(Constants.TAG).stream().anyMatch(l -> l.msg.equals("谷歌初始化成功")));
		assertTrue(Utils.getAllSku().isEmpty());

		// Asking for gem1 and gem2 caches only gem1: gem2 is unknown to the store and gem3 was not
		// asked for. The 990000 micros are stored as 990000 / 1000000 = "0.99".
		main.init(O, "gem1,gem2");
		waitFor(() -> Utils.getSku("gem1") != null);
		assertEquals("0.99", Utils.getSku("gem1").priceAmountMicros);
		assertEquals("TWD", Utils.getSku("gem1").priceCurrencyCode);
		assertEquals(1, Utils.getAllSku().size());
	}

	@Test
	public void payFailsAtOnceWithoutUserOrSkuDetails() throws Exception {
		store("gem1");
		main.init(O, "gem1");
		// Paying before login fails at once. After login an uncached sku (gemX) also fails, and no
		// purchase screen opens.
		main.pay("gem1", "r", "s", "c");
		waitFor(() -> sent("payFailCB(gem1)"));

		login(1);
		main.pay("gemX", "r", "s", "c");
		waitFor(() -> sent("payFailCB(gemX)"));
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}

	@Test
	public void googlePayUnpaidPaidAndRefused() throws Exception {
		store("gem1");
		main.init(O, "gem1");
		login(1);

		main.pay("gem1", "role1", "s1", "cp1");
		Screen<PurchaseActivity> screen = open(main);
		// The Google purchase is started with request code 10001. Its developerPayload is the key
		// of the order Utils saved for this pay.
		assertEquals(10001, screen.request.requestCode);
		String payload = screen.request.intent.getStringExtra("developerPayload");
		assertNotNull(Utils.getGooglePay(payload));
		// Returning without payment gives payFailCB and tip_pay_err, and deletes the saved order.
		screen.returnResult();
		waitFor(() -> sent("payFailCB(gem1)"));
		assertEquals(main.getString(R.string.tip_pay_err), ShadowToast.getTextOfLatestToast());
		assertNull(Utils.getGooglePay(payload));

		// Once the store treats gem1 as paid, the purchase is reported to /iab/google with the
		// role, server and cparam given to pay. Unity gets the GP order id, and the purchase is
		// consumed, so nothing stays owned.
		IabHelper.setPaid("gem1");
		main.pay("gem1", "role1", "s1", "cp1");
		open(main).returnResult();
		waitFor(() -> last("paySuccessCB") != null);
		JSONObject iab = request("/iab/google");
		assertEquals(Arrays.asList("role1", "s1", "cp1"),
				Arrays.asList(iab.getString("gameRoleId"), iab.getString("serverId"), iab.getString("cparam")));
		assertTrue(last("paySuccessCB").matches("paySuccessCB\\(GP\\w+,gem1\\)"));
		assertTrue(owned("gem1").isEmpty());

		UnityPlayer.messages.clear();
		main.pay("gem1", "role1", "s1", "cp1");
		screen = open(main);
		payload = screen.request.intent.getStringExtra("developerPayload");
		// When the server rejects the report, Unity gets payFailCB. The purchase stays owned and
		// its saved order is kept for a later report.
		server().forgetSessions();
		screen.returnResult();
		waitFor(() -> sent("payFailCB(gem1)"));
		assertEquals(1, owned("gem1").size());
		assertNotNull(Utils.getGooglePay(payload));
	}

	@Test
	public void pendingPurchasesAreReportedOrConsumedAfterLogin() throws Exception {
		store("gem1", "gem2");
		main.init(O, "gem1,gem2");
		waitFor(() -> Utils.getAllSku().size() == 2);
		// The saved order's id is used as the payload of the owned gem1 purchase. gem2 is owned
		// with a payload that matches no saved order.
		String order = Utils.saveGooglePay(1, "gem1", "role7", "s7", "cp7");
		IabHelper.addOwnedPurchase(purchase("gem1", order));
		IabHelper.addOwnedPurchase(purchase("gem2", "unknown"));

		login(1);
		// After login both purchases are consumed, but only gem1, whose order was saved, is
		// reported: one googleInventoryCB, with role7 sent to the server.
		waitFor(() -> last("googleInventoryCB") != null && owned("gem1", "gem2").isEmpty());
		assertEquals("role7", request("/iab/google").getString("gameRoleId"));
		assertTrue(last("googleInventoryCB").matches("googleInventoryCB\\(GP\\w+,gem1\\)"));
		assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("googleInventoryCB")).count());
		waitFor(() -> Utils.getGooglePay(order) == null);
	}

	@Test
	public void myCardPaidUnpaidCancelledAndRefused() throws Exception {
		main.init(O, "");
		login(2);

		// setPaid(true) makes the MyCard screen, started with request code 9999, end paid. The
		// auth-code request carries the item, role, server and cparam.
		MyCardSDK.setPaid(true);
		main.pay("card1", "role2", "s2", "cp2");
		Screen<MyCardPayActivity> screen = open(main);
		assertEquals(9999, screen.request.requestCode);
		JSONObject auth = request("/mycard/authcode");
		assertEquals(Arrays.asList("card1", "role2", "s2", "cp2"), Arrays.asList(auth.getString("itemCode"),
				auth.getString("customerId"), auth.getString("serverId"), auth.getString("cparam")));
		screen.returnResult();
		waitFor(() -> last("paySuccessCB") != null);
		// The success message uses the facTradeSeq the client sent to /mycard/money.
		assertEquals("paySuccessCB(" + request("/mycard/money").getString("facTradeSeq") + ",card1)",
				last("paySuccessCB"));

		MyCardSDK.setPaid(false);
		main.pay("card1", "role2", "s2", "cp2");
		open(main).returnResult();
		waitFor(() -> last("payFailCB") != null);

		UnityPlayer.messages.clear();
		main.pay("card1", "role2", "s2", "cp2");
		// A cancelled result is given straight to MainActivity, without opening the MyCard screen,
		// and still ends in payFailCB.
		TestSupport.answer(main, Activity.RESULT_CANCELED, null);
		waitFor(() -> last("payFailCB") != null);

		UnityPlayer.messages.clear();
		MyCardSDK.setPaid(true);
		main.pay("card1", "role2", "s2", "cp2");
		screen = open(main);
		// A payment made after the server forgot the session fails and sends no success message.
		// The next pay then fails at once and opens no screen.
		server().forgetSessions();
		screen.returnResult();
		waitFor(() -> last("payFailCB") != null);
		assertNull(last("paySuccessCB"));

		main.pay("card1", "role2", "s2", "cp2");
		waitFor(() -> sent("payFailCB(card1)"));
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}

	@Test
	public void chooserReplaysThePayOnTheTappedChannel() throws Exception {
		store("gem1");
		main.init(O, "gem1");
		login(4);

		main.pay("gem1", "role4", "s4", "cp4");
		Screen<PayActivity> chooser = open(main);
		// With pay type 4 a chooser opens first. Its result makes MainActivity replay the same pay
		// on the channel tapped.
		assertEquals(Constants.REQUEST_CODE_PAY, chooser.request.requestCode);
		chooser.activity.findViewById(R.id.btn_pay_google).performClick();
		chooser.returnResult();
		Screen<PurchaseActivity> purchase = open(main);
		// The Google order saved for the replay keeps the role given to the first pay call.
		assertEquals("role4", Utils.getGooglePay(purchase.request.intent.getStringExtra("developerPayload")).gameRoleId);
		purchase.returnResult();
		waitFor(() -> sent("payFailCB(gem1)"));

		main.pay("gem1", "role4", "s4", "cp4");
		chooser = open(main);
		chooser.activity.findViewById(R.id.btn_pay_mycard).performClick();
		chooser.returnResult();
		Screen<MyCardPayActivity> myCard = open(main);
		assertEquals(9999, myCard.request.requestCode);
		assertEquals("role4", request("/mycard/authcode").getString("customerId"));
		myCard.returnResult();

		UnityPlayer.messages.clear();
		main.pay("gem1", "role4", "s4", "cp4");
		chooser = open(main);
		// Leaving the chooser with back ends the pay in payFailCB.
		chooser.activity.onBackPressed();
		chooser.returnResult();
		waitFor(() -> sent("payFailCB(gem1)"));
	}

	private void login(int payType) throws Exception {
		server().setPayType(payType);
		main.login();
		Screen<MainLoginActivity> login = open(main);
		login.activity.findViewById(R.id.btn_main_guest).performClick();
		// Only the first guest login shows the save-password screen; otherwise the login screen
		// finishes by itself.
		waitFor(() -> login.activity.isFinishing()
				|| shadowOf(login.activity).peekNextStartedActivityForResult() != null);
		if (!login.activity.isFinishing()) {
			Screen<SavePasswordActivity> save = open(login.activity);
			save.activity.findViewById(R.id.btn_save).performClick();
			save.returnResult();
		}
		login.returnResult();
		waitFor(() -> last("loginSuccessCB") != null);
	}

	private static void store(String... skus) throws Exception {
		for (String sku : skus) {
			// Each sku is stocked at NT$30 with 990000 micros in TWD.
			IabHelper.addSkuDetails(new SkuDetails("inapp", new JSONObject().put("productId", sku)
					.put("price", "NT$30").put("price_amount_micros", "990000").put("price_currency_code", "TWD")
					.toString()));
		}
	}

	private static Purchase purchase(String sku, String payload) throws Exception {
		// The order id is "GPA." plus the sku, and the purchase token is random, so the same sku
		// can be added again.
		return new Purchase("inapp", new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
				.put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString(), "sig");
	}

	private static List<Purchase> owned(String... skus) {
		List<Purchase> out = new ArrayList<>();
		Google.Instance().queryInventoryAsync(Arrays.asList(skus), (ok, details, purchases) -> {
			for (Purchase p : purchases) {
				// Null entries in the returned purchases are skipped.
				if (p != null) {
					out.add(p);
				}
			}
		});
		return out;
	}

	private static boolean sent(String call) {
		return UnityPlayer.messages.contains(O + "." + call);
	}

	/** The last message of that method sent to Unity, without the object name. */
	private static String last(String method) {
		String found = null;
		// Locked on the message list itself, because messages can be appended from other threads
		// while it is being read. Returns null when no message matches.
		synchronized (UnityPlayer.messages) {
			for (String m : UnityPlayer.messages) {
				if (m.startsWith(O + "." + method + "(")) {
					found = m.substring(O.length() + 1);
				}
			}
		}
		return found;
	}

	/** The body of the last request the account server logged for that path. */
	private static JSONObject request(String path) throws Exception {
		String body = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountSrv")) {
			// Log lines look like "path body -> answer"; the body is the text between the path and
			// " -> ", and later lines win.
			if (item.msg.startsWith(path + " ")) {
				body = item.msg.substring(path.length() + 1, item.msg.indexOf(" -> "));
			}
		}
		return new JSONObject(body);
	}
}
