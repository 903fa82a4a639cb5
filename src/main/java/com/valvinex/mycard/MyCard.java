/*
 * Runs a MyCard payment in two rounds with the game server around the MyCard SDK's payment screen.
 * pay asks the server for an auth code, starts the SDK payment activity with it and the sandbox
 * flag, and keeps the listener in onCb. The host Activity must then pass its activity result to
 * onActivityResult, which checks the SDK's verdict and asks the server to confirm the trade before
 * reporting the item code and trade sequence. setActivity must come before pay, because the SDK is
 * built from that Activity. A single shared instance holds the pending listener, so a second pay
 * before the first finishes replaces it; each reported outcome clears onCb.
 */
package com.valvinex.mycard;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.model.User;
import com.valvinex.net.Network;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCard {
    private static MyCard mycard = new MyCard();
    private Activity activity;
    private OnPayCallBack onCb;

    public static MyCard Instance() {
        return mycard;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String productId, String session, final long userId, final String customerId, final String serverId, final String cparam, OnPayCallBack listener) {
        onCb = listener;
        final MyCardSDK sdk = new MyCardSDK(activity);//宣告對MyCard SDK
        // The reply is JSON: code "0" carries authCode and sandBoxMode. Any other code, a parse
        // error or a failed request ends in a failure callback carrying the requested productId.
        Network.Instance().doReqMyCardAuthCode(productId, session, userId, customerId, serverId, cparam, new Network.OpResultCallBack() {
            @Override
            public void onNetworkResult(boolean success, String input) {
                if (success == true) {
                    try {
                        JSONObject js = new JSONObject(input);
                        if (js.getString("code").equals("0")) {
                            boolean isSandBoxMode = js.getBoolean("sandBoxMode");//宣告SDK進入測試系統模式(此為必要屬性)
                            String authCode = js.getString("authCode");
                            sdk.StartPayActivityForResult(isSandBoxMode, authCode);//開始進行支付程序
                            // Returns without calling onCb, which stays set until onActivityResult
                            // reports the outcome.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                onCb.onPayCallBack(false, productId, "");
                onCb = null;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Constants.TAG, "MyCard: " + requestCode + " " + resultCode);
        // Results with any other request code are ignored and leave onCb in place.
        if (requestCode == 9999) {
            if (Activity.RESULT_OK == resultCode) {
                JSONObject js;
                try {
                    String jsonStr = data.getStringExtra(Config.PaySDK_Result);
                    Log.d(Constants.TAG, "MyCard: " + jsonStr);
                    js = new JSONObject(jsonStr); //將result轉換成JSONObject做為通知資料型態
                    // Only returnCode "1" together with payResult "3" goes on to server
                    // confirmation; any other pair is reported as a failure.
                    if (js.optString("returnCode").equals("1") && js.optString("payResult").equals("3")) {
                        // The session and uid for confirmation come from the stored user, not from
                        // the values that were passed to pay.
                        User user = Utils.getUsedUser();
                        final String facTradeSeq = js.getString("facTradeSeq");
                        // The server checks the trade by facTradeSeq; on code "0" its reply
                        // supplies the itemCode and facTradeSeq handed to the listener, and
                        // anything else reports failure.
                        Network.Instance().doReqMyCardMoney(user.session, user.uid, facTradeSeq, new Network.OpResultCallBack() {
                            @Override
                            public void onNetworkResult(boolean success, String input) {
                                if (success == true) {
                                    try {
                                        JSONObject js = new JSONObject(input);
                                        if (js.getString("code").equals("0")) {
                                            String itemCode = js.getString("itemCode");
                                            String facTradeSeq = js.getString("facTradeSeq");
                                            onCb.onPayCallBack(true, itemCode, facTradeSeq);
                                            onCb = null;
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                onCb.onPayCallBack(false, "", "");
                                onCb = null;
                            }
                        });
                    } else {
                        onCb.onPayCallBack(false, "", "");
                        onCb = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed payment screen is reported with an empty product id and
                // trade sequence.
                onCb.onPayCallBack(false, "", "");
                onCb = null;
            }
        }
    }

    /**
     * On failure productId is empty, except when the auth-code step fails, where it is the product
     * that was requested.
     */
    public interface OnPayCallBack {
        void onPayCallBack(boolean success, String productId, String tradeseq);
    }
}
