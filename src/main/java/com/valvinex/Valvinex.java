/*
 * Connects the Unity host activity to Facebook, Google, MyCard and the game server, running login,
 * payment and recovery of unfinished Google purchases. Each public entry point either starts work
 * directly or posts a message to one Handler built in onCreate, and every listener callback and
 * toast goes out through that handler, so results reach the game on the thread that ran onCreate.
 * onCreate must run before init, login or pay, because they post to that handler. Stored user,
 * cached SKU details and pending Google order records live in Utils and are shared by login, pay
 * and the leak-order check.
 */
package com.valvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.PayActivity;
import com.valvinex.activity.UserManagerActivity;
import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.middle.Facebook;
import com.valvinex.middle.Google;
import com.valvinex.model.GooglePay;
import com.valvinex.model.GoogleSkuDetails;
import com.valvinex.model.User;
import com.valvinex.mycard.MyCard;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Valvinex {

	/**
	 * Set by init; every result case in the handler calls it, so init must have run before any
	 * login or pay result is posted.
	 */
	private ValvinexListener valviNexListener = null;
	/**
	 * Bound to the looper of the thread that runs onCreate, because it is built with the
	 * no-argument Handler constructor.
	 */
	private Handler handler = null;

	private static final int MSG_LOGIN_SUCCESS = 0;
	private static final int MSG_LOGIN_FAIL = 1;
	private static final int MSG_OPEN_LOGIN_MAIN = 2;
	private static final int MSG_GOOGLE_INVENTORY = 3;
	private static final int MSG_PAY_SUCCESS = 4;
	private static final int MSG_PAY_FAIL = 5;
	private static final int MSG_GOOGLE_PAY = 6;
	private static final int MSG_MYCARD_PAY = 7;
	private static final int MSG_GOOGLE_CONSUME = 8;
	private static final int MSG_INIT = 9;

	/**
	 * SKU ids passed to init; read only when Google init succeeds, to fetch and cache their
	 * details.
	 */
	private ArrayList<String> skus = null;

	/**
	 * Created eagerly when the class loads, so Instance only returns the existing object.
	 */
	private static Valvinex valviNex = new Valvinex();

	public static synchronized Valvinex Instance() {
		return valviNex;
	}

	/**
	 * Points the three provider singletons at the host activity and builds the handler that turns
	 * queued messages into provider calls, toasts and listener callbacks.
	 */
	public void onCreate(final Activity activity) {

		Facebook.Instance().setActivity(activity);
		Google.Instance().setActivity(activity);
		MyCard.Instance().setActivity(activity);

		Network.Instance().init(activity);

		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Facebook's init result is ignored. The Google result matters only for caching
				// SKU details, which doGooglePay and the leak-order query later read through
				// Utils.
				case MSG_INIT:
					Facebook.Instance().init(new Facebook.OnInitCallBack() {

						@Override
						public void onInitCallBack(boolean isInit) {

						}
					});

					Google.Instance().init(new Google.OnInitCallBack() {

						@Override
						public void onInitCallBack(boolean success) {

							if (success) {
								// An empty list skips the query, so no details are cached and any
								// later Google pay fails at once in doGooglePay.
								if (skus.size() != 0) {

									Google.Instance().querySkus(skus,
											new Google.OnQuerySkusDetailsCallBack() {

												@Override
												public void onQuerySkusDetailsCallBack(
														boolean success,
														List<SkuDetails> skusLst) {
													if (success) {
														Utils.saveSkus(skusLst);
													}
												}
											});
								}
							}
						}
					});
					break;
				// Reads the user that the session login or the login screen just saved. The
				// leak-order check runs after the callback, so unfinished purchases are retried on
				// every successful login.
				case MSG_LOGIN_SUCCESS:
					
					User user = Utils.getUsedUser();

					Toast toast = Utils.getCustomToast(activity,
							user.name + "，歡迎進入遊戲",
							Toast.LENGTH_SHORT);
					toast.show();
					
					valviNexListener.onLoginSuccess(user.uid, user.name,
							user.session);

					doQueryGoogleLeakOrders();

					break;
				case MSG_LOGIN_FAIL:

					Toast.makeText(activity, R.string.tip_login_err,
							Toast.LENGTH_SHORT).show();

					valviNexListener.onLoginFail();

					break;
				// Opens the full login screen; its result comes back through onActivityResult
				// under REQUEST_CODE_MAIN_LOGIN and becomes MSG_LOGIN_SUCCESS or MSG_LOGIN_FAIL.
				case MSG_OPEN_LOGIN_MAIN:

					Intent intent = new Intent(activity,
							MainLoginActivity.class);
					activity.startActivityForResult(intent,
							Constants.REQUEST_CODE_MAIN_LOGIN);
					break;
				// Reports a purchase that was completed and credited during the leak-order check,
				// not during a live pay flow.
				case MSG_GOOGLE_INVENTORY:
				{
					Bundle bundle = msg.getData();
					String order = bundle.getString("order");
					String sku = bundle.getString("sku");
					
					valviNexListener.onGoogleInventory(order, sku);
					break;
				}
				case MSG_PAY_SUCCESS:
				{
					Toast.makeText(activity, R.string.tip_pay_ok,
							Toast.LENGTH_SHORT).show();

					Bundle bundle = msg.getData();
					String order = bundle.getString("order");
					String sku = bundle.getString("sku");
					
					valviNexListener.onPaySuccess(order, sku);

					break;
				}
				case MSG_PAY_FAIL:
				{
					Toast.makeText(activity, R.string.tip_pay_err,
							Toast.LENGTH_SHORT).show();

					Bundle bundle = msg.getData();
					String sku = bundle.getString("sku");
					valviNexListener.onPayFail(sku);

					break;
				}
				case MSG_GOOGLE_PAY:
				{
					Bundle bundle = msg.getData();
					String gameRoleId = bundle.getString("gameRoleId");
					String cparam = bundle.getString("cparam");
					String sku = bundle.getString("sku");
					String serverId = bundle.getString("serverId");
					doGooglePay(sku, gameRoleId, serverId, cparam);
					break;
				}
				case MSG_MYCARD_PAY:
				{
					Bundle bundle = msg.getData();
					String gameRoleId = bundle.getString("gameRoleId");
					String cparam = bundle.getString("cparam");
					String sku = bundle.getString("sku");
					String serverId = bundle.getString("serverId");
					doMyCardPay(sku, gameRoleId, serverId, cparam);
					break;
				}
				// The consume callback is ignored, so a failed consume sends nothing to the
				// listener.
				case MSG_GOOGLE_CONSUME:
				{
					Bundle bundle = msg.getData();
					String sku = bundle.getString("sku");
					String itemType = bundle.getString("itemType");
					String signature = bundle.getString("signature");
					String purchaseOriginalData = bundle
							.getString("purchaseOriginalData");
					Google.Instance()
							.consume(sku, itemType, signature,
									purchaseOriginalData,
									new Google.OnConsumeCallBack() {

										@Override
										public void onConsumeCallBack(
												boolean success, String sku) {

										}
									});

					break;
				}
				default:
					break;
				}
				// Called after every case, including unknown message codes.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Replacing skus and the listener here redirects all later callbacks; the Google init runs
	 * later, inside the handler.
	 */
	public void init(Activity activity, ArrayList<String> skus,
			ValvinexListener listener) {

		this.valviNexListener = listener;
		this.skus = skus;

		this.handler.sendEmptyMessage(MSG_INIT);
	}

	/**
	 * Tries a silent login with the saved session first. Any failure, whether network error,
	 * unparseable reply or a code other than "0", falls through to the full login screen instead
	 * of reporting a fail.
	 */
	public void login(final Activity activity) {

		User user = Utils.getUsedUser();

		if (user != null && !user.session.isEmpty()) {

			Network.Instance().doSessionLogin(user.session, user.uid,
					new Network.OpResultCallBack() {

						@Override
						public void onNetworkResult(boolean success, String result) {

							if (success) {
								try {
									JSONObject obj = new JSONObject(result);
									String code = obj.getString("code");

									if (code.equals("0")) {
										// Saves the refreshed user from the server reply; the
										// three empty strings are passed as they stand.
										Utils.saveLoginUser(obj, "", "", "");

										handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);

										// Returns so the success path does not also open the login
										// screen below.
										return;
									}
								} catch (JSONException e) {

									e.printStackTrace();
								}
							}

							handler.sendEmptyMessage(MSG_OPEN_LOGIN_MAIN);
						}
					});
		} else {
			handler.sendEmptyMessage(MSG_OPEN_LOGIN_MAIN);
		}
	}

	/**
	 * Sends no listener callback. The server logout is attempted only when a user is stored, but
	 * provider logout and clearing the stored user always run.
	 */
	public void logout(final Activity activity) {

		User user = Utils.getUsedUser();
		if (user != null) {
			Network.Instance().doLogout(user.uid, user.session);
		}

		Facebook.Instance().logout();

		Google.Instance().logout();

		Utils.clearUsedUser();
	}

	/**
	 * Routes by the stored user's pay setting. With no user, the game gets payFail with the
	 * requested sku through sendPayMsg.
	 */
	public void pay(Activity activity, String sku, String gameRoleId,
			String serverId, String cparam) {

		User user = Utils.getUsedUser();
		if (user == null) {
			Log.d(Constants.TAG, "pay fail, no user");
			sendPayMsg("", sku); // fail
		} else {

			// These four keys are read back by the MSG_GOOGLE_PAY and MSG_MYCARD_PAY cases, and
			// the same bundle returns from PayActivity as the "data" extra.
			Bundle bundle = new Bundle();
			bundle.putString("gameRoleId", gameRoleId);
			bundle.putString("cparam", cparam);
			bundle.putString("sku", sku);
			bundle.putString("serverId", serverId);

			// PAY_GOOGLE_MYCARD opens a chooser whose result returns through onActivityResult. Any
			// other value sends no callback.
			if (user.pay == User.PAY_GOOGLE) {
				Message msg = new Message();
				msg.what = MSG_GOOGLE_PAY;
				msg.setData(bundle);

				handler.sendMessage(msg);

			} else if (user.pay == User.PAY_MYCARD) {

				Message msg = new Message();
				msg.what = MSG_MYCARD_PAY;
				msg.setData(bundle);

				handler.sendMessage(msg);
			} else if (user.pay == User.PAY_GOOGLE_MYCARD) {
				Intent intent = new Intent(activity, PayActivity.class);
				intent.putExtra("data", bundle);
				activity.startActivityForResult(intent,
						Constants.REQUEST_CODE_PAY);
			}
		}
	}

	public void openUserCenter(Activity activity) {
		Intent intent = new Intent(activity, UserManagerActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Re-points the providers at the resumed activity, so later provider calls use the current
	 * host.
	 */
	public void onResume(Activity activity) {
		Google.Instance().setActivity(activity);
		Facebook.Instance().setActivity(activity);
		MyCard.Instance().setActivity(activity);

		Facebook.Instance().onResume();
		Google.Instance().onResume();
	}

	public void onPause(Activity activity) {
		Google.Instance().onPause();
	}
	
	public void onDestroy(Activity activity) {
		Google.Instance().onDestroy();
	}
	
	public void unlockAchievement(String achievementId){
		Google.Instance().unlockAchievement(achievementId);
	}
	
	public void updateScoreOnLeaderboard(String leaderboardId, int score){
		Google.Instance().updateScoreOnLeaderboard(leaderboardId, score);
	}
	
	public void showGoogleAchievement(){
		Google.Instance().showAchievement();
	}
	
	public void showGoogleLeaderboard(){
		Google.Instance().showLeaderboard();
	}

	/**
	 * Handles only the login and pay request codes itself, then forwards every result to all three
	 * providers regardless of request code.
	 */
	public void onActivityResult(final Activity activity, int requestCode,
			int resultCode, Intent data) {

		if (requestCode == Constants.REQUEST_CODE_MAIN_LOGIN) {
			if (resultCode == Constants.RESULT_CODE_LOGIN_SUCCESS) {
				handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			} else {
				handler.sendEmptyMessage(MSG_LOGIN_FAIL);
			}
		} else if (requestCode == Constants.REQUEST_CODE_PAY) {
			// The chooser returns the same bundle, so the chosen path gets the original sku, role,
			// server and cparam.
			if (resultCode == Constants.RESULT_CODE_PAY_GOOGLE) {

				if (data != null && data.getBundleExtra("data") != null) {

					Bundle bd = data.getBundleExtra("data");

					Message msg = new Message();
					msg.what = MSG_GOOGLE_PAY;
					msg.setData(bd);

					handler.sendMessage(msg);
				} else {
					// Without the bundle the sku is unknown, so the fail callback carries an empty
					// sku.
					sendPayMsg("", "");
				}

			} else if (resultCode == Constants.RESULT_CODE_PAY_MYCARD) {
				if (data != null && data.getBundleExtra("data") != null) {

					Bundle bd = data.getBundleExtra("data");

					Message msg = new Message();
					msg.what = MSG_MYCARD_PAY;
					msg.setData(bd);

					handler.sendMessage(msg);
				} else {
					sendPayMsg("", "");
				}
			} else {
				
				if (data != null && data.getBundleExtra("data") != null) {
					Bundle bd = data.getBundleExtra("data");
					sendPayMsg("", bd.getString("sku"));
				} else {
					sendPayMsg("", "");
				}
			}
		}

		Facebook.Instance().onActivityResult(requestCode, resultCode, data);

		Google.Instance().onActivityResult(requestCode, resultCode, data);

		MyCard.Instance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds Google purchases that were bought but not yet credited. It needs cached SKU details
	 * and a stored user; without either it does nothing.
	 */
	private void doQueryGoogleLeakOrders() {

		final List<GoogleSkuDetails> skuDetails = Utils.getAllSku();
		if (skuDetails == null || skuDetails.size() == 0) {
			return;
		}

		final User user = Utils.getUsedUser();

		if (user == null) {
			return;
		}

		ArrayList<String> skus = new ArrayList<String>();
		for (GoogleSkuDetails model : skuDetails) {
			skus.add(model.sku);
		}
		Google.Instance().queryInventoryAsync(skus,
				new Google.OnQueryInventoryCallBack() {

					@Override
					public void onQueryInventoryCallBack(boolean success,
							List<SkuDetails> sds, List<Purchase> purs) {

						// Purchases and SKU details are read by the same index, so entry i of each
						// list must describe the same SKU.
						for (int i = 0; i < purs.size(); i++) {
							final Purchase pur = purs.get(i);
							final SkuDetails sku = sds.get(i);
							if (pur == null) {
								continue;
							}

							// The developer payload is the order key that doGooglePay stored. With
							// no matching record the purchase is consumed without a server report
							// or a callback.
							GooglePay googlePay = Utils.getGooglePay(pur
									.getDeveloperPayload());

							if (googlePay == null) {
								doGoogleConsume(sku.getSku(), "inapp",
										pur.getSignature(),
										pur.getOriginalJson());
							} else {
								Network.Instance().doGoogleIab(
										user.uid,
										user.session,
										sku.getSku(),
										pur.getOriginalJson(),
										pur.getSignature(),
										googlePay.gameRoleId,
										googlePay.serverId,
										googlePay.cparam,
										sku.getPriceAmountMicros(),
										sku.getPriceCurrencyCode(),
										new Network.OpResultCallBack() {

											@Override
											public void onNetworkResult(
													boolean success,
													String result) {
												// Only code "0" consumes the item, tells the game
												// and deletes the record. Any other result leaves
												// both in place, so the next login retries it.
												if (success) {
													try {
														JSONObject obj = new JSONObject(
																result);
														String code = obj
																.getString("code");

														if (code.equals("0")) {

															doGoogleConsume(
																	sku.getSku(),
																	"inapp",
																	pur.getSignature(),
																	pur.getOriginalJson());
															
															Bundle bundle = new Bundle();
															bundle.putString(
																	"order",
																	obj.getString("order"));
															bundle.putString("sku",
																	sku.getSku());
															Message msg = new Message();
															msg.what = MSG_GOOGLE_INVENTORY;
															msg.setData(bundle);

															handler.sendMessage(msg);

															Utils.delGooglePay(pur
																	.getDeveloperPayload());
														}
													} catch (JSONException e) {

														e.printStackTrace();
													}
												}
											}
										});
							}
						}
					}
				});
	}

	/**
	 * Needs the SKU's cached details for price and currency, plus a stored user; missing either
	 * fails at once with the requested sku.
	 */
	private void doGooglePay(String sku, String gameRoleId, String serverId,
			String cparam) {

		
		final GoogleSkuDetails skuDetail = Utils.getSku(sku);

		final User user = Utils.getUsedUser();

		if (skuDetail == null || user == null) {
			sendPayMsg("", sku);
			return;
		}

		// The returned order key is stored locally and passed to Google as the developer payload,
		// so the purchase can later be matched back to role, server and cparam.
		final String order = Utils.saveGooglePay(user.uid, sku, gameRoleId,
				serverId, cparam);

		Google.Instance().pay(sku, new Google.OnPayCallBack() {

			@Override
			public void onPayCallBack(boolean success, final String sku,
					String itemType, String googleOrder, final String signature,
					final String purchaseOriginalData, final String extraData) {

				GooglePay googlePay = null;
				// extraData is the payload Google returns; an empty one leaves googlePay null, and
				// the server then gets empty role, server and cparam.
				if (!extraData.isEmpty()) {
					googlePay = Utils.getGooglePay(extraData);
				}

				if (success) {
					Network.Instance().doGoogleIab(
							user.uid,
							user.session,
							sku,
							purchaseOriginalData,
							signature,
							googlePay == null ? "" : googlePay.gameRoleId,
							googlePay == null ? "" : googlePay.serverId,
							googlePay == null ? "" : googlePay.cparam,
									skuDetail.priceAmountMicros,
									skuDetail.priceCurrencyCode,
									new Network.OpResultCallBack() {

										@Override
										public void onNetworkResult(
												boolean success, String result) {

											if (success) {
												try {
													JSONObject obj = new JSONObject(
															result);
													String code = obj
															.getString("code");

													// On code "0" the item is consumed, the server's
													// order id goes to the game, and the pending record
													// is deleted. Other results report a fail but keep
													// the record for the leak-order check.
													if (code.equals("0")) {

														doGoogleConsume(sku,
																"inapp",
																signature,
																purchaseOriginalData);

														sendPayMsg(
																obj.getString("order"),
																sku);

														Utils.delGooglePay(extraData);

														return;
													}
												} catch (JSONException e) {

													e.printStackTrace();
												}
											}

											sendPayMsg("", sku);
										}
									});
				} else {

					// Google reported failure, so the pending record is removed using the locally
					// created order key rather than extraData.
					Utils.delGooglePay(order);

					sendPayMsg("", sku);
				}

			}
		}, order);
	}

	/**
	 * Routes the consume through the handler, so it runs on the handler's thread even when called
	 * from a network callback.
	 */
	private void doGoogleConsume(String sku, String itemType, String signature,
			String purchaseOriginalData) {

		Bundle bundle = new Bundle();
		bundle.putString("sku", sku);
		bundle.putString("itemType", itemType);
		bundle.putString("signature", signature);
		bundle.putString("purchaseOriginalData", purchaseOriginalData);
		Message msg = new Message();
		msg.what = MSG_GOOGLE_CONSUME;
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * customerId receives the gameRoleId from the pay bundle. MyCard's success flag is not read;
	 * sendPayMsg treats an empty order as a fail.
	 */
	private void doMyCardPay(String productId, String customerId,
			String serverId, String cparam) {

		User user = Utils.getUsedUser();
		if (user != null && !user.session.isEmpty()) {

			MyCard.Instance().pay(productId, user.session, user.uid,
					customerId, serverId, cparam, new MyCard.OnPayCallBack() {

						@Override
						public void onPayCallBack(boolean success, String sku,
								String order) {

							sendPayMsg(order, sku);
						}
					});
		} else {

			sendPayMsg("", productId);
		}
	}

	/**
	 * Success or failure depends only on whether order is empty. For example, sendPayMsg("",
	 * "gem1") posts MSG_PAY_FAIL with sku "gem1" and no order key.
	 */
	private void sendPayMsg(String order, String sku) {

		Bundle bundle = new Bundle();
		if (!order.isEmpty()) {
			bundle.putString("order", order);
		}
		bundle.putString("sku", sku);

		Message msg = new Message();
		if (!order.isEmpty()) {
			msg.what = MSG_PAY_SUCCESS;
		} else {
			msg.what = MSG_PAY_FAIL;
		}

		msg.setData(bundle);

		handler.sendMessage(msg);
	}
}
