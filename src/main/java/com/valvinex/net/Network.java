/*
 * Builds JSON requests for the game server's account, binding and payment endpoints and posts them
 * asynchronously. init reads the app id, app key and server URL from manifest metadata, and the
 * device id, locale and device info through Utils. It must run before any request, since every URL
 * and body uses those values. Each do method assembles a JSONObject and hands it to post, which
 * sends it on an OkHttp background thread and tells the OpResultCallBack whether the status was
 * 200, along with the body text. Some requests carry a sign field: the MD5 of chosen values
 * concatenated in a fixed order and ending with the app key, which is itself never sent.
 */
package com.valvinex.net;

import android.app.Activity;

import com.valvinex.common.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Network {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static Network network = new Network();
    private Activity thisContext;
    private String serverUrl;
    private int appId;
    private String appKey;
    private String deviceId;
    private String locale;
    private String deviceInfo;

    public static synchronized Network Instance() {
        return network;
    }

    public void init(Activity context) {
        thisContext = context;
        appId = Utils.getMetaDataInt(thisContext, "st_app_id");
        appKey = Utils.getMetaDataString(thisContext, "st_app_key");
        deviceId = Utils.getDeviceId(thisContext);
        locale = Utils.getLocale(thisContext);
        deviceInfo = Utils.getDeviceInfo(thisContext);
        serverUrl = Utils.getMetaDataString(thisContext, "st_server_url");
    }

    /**
     * success is true only for HTTP 200; res is the body text, or null when the request never
     * completed.
     */
    public interface OpResultCallBack {
        public void onNetworkResult(boolean success, String res);
    }

    /**
     * Signs appId, deviceId, locale and then appKey; deviceInfo is sent but not signed. The int
     * appId joins as digits: appId 12 with deviceId "d1" starts the string "12d1".
     */
    public void doGuestLogin(OpResultCallBack listener) {
        String resign = appId + deviceId + locale + appKey;
        String sign = Utils.md5encode(resign);

        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("deviceId", deviceId);
            msg.put("locale", locale);
            msg.put("deviceInfo", deviceInfo);
            msg.put("sign", sign);
            post(serverUrl + "/auth/guest", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doUsernameLogin(String username, String password, int regist, String email, OpResultCallBack listener) {
        // When regist is 0 the password is MD5-hashed before it is signed and sent; any other
        // regist value sends it as given, and the sign covers whichever form is sent.
        if (regist == 0) {
            password = Utils.md5encode(password);
        }
        // regist is appended as its digits, so 0 adds "0"; email is sent but is not part of the
        // sign.
        String resign = appId + deviceId + locale + username + password + regist + appKey;
        String sign = Utils.md5encode(resign);

        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("deviceId", deviceId);
            msg.put("locale", locale);
            msg.put("deviceInfo", deviceInfo);
            msg.put("userName", username);
            msg.put("password", password);
            msg.put("sign", sign);
            msg.put("email", email);
            msg.put("regist", regist);
            post(serverUrl + "/auth/username", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doThirdPartyLogin(String thirdUserId, String thirdAccessToken, int loginType, OpResultCallBack listener) {
        // loginType is appended as its digits, after the token; deviceInfo is sent but not signed.
        String resign = appId + deviceId + locale + thirdUserId + thirdAccessToken + loginType + appKey;
        String sign = Utils.md5encode(resign);

        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("deviceId", deviceId);
            msg.put("locale", locale);
            msg.put("deviceInfo", deviceInfo);
            msg.put("thirdUserId", thirdUserId);
            msg.put("thirdAccessToken", thirdAccessToken);
            msg.put("loginType", loginType);
            msg.put("sign", sign);
            post(serverUrl + "/auth/thirdparty", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no sign; the server identifies the caller by session and userId.
     */
    public void doSessionLogin(String session, long uid, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("session", session);
            msg.put("locale", locale);
            msg.put("deviceInfo", deviceInfo);
            msg.put("userId", uid);
            post(serverUrl + "/auth/session", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes no listener, so post drops the reply and any failure.
     */
    public void doLogout(long uid, String session) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("session", session);
            msg.put("userId", uid);
            post(serverUrl + "/auth/logout", msg.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doBindQuery(String session, long uid, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("session", session);
            msg.put("userId", uid);
            post(serverUrl + "/auth/bindquery", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same field set as doUnBind; only the endpoint differs.
     */
    public void doBind(String session, long uid, String thirdUserId, int loginType, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("session", session);
            msg.put("userId", uid);
            msg.put("thirdUserId", thirdUserId);
            msg.put("loginType", loginType);
            post(serverUrl + "/auth/bind", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doUnBind(String session, long uid, String thirdUserId, int loginType, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("session", session);
            msg.put("userId", uid);
            msg.put("thirdUserId", thirdUserId);
            msg.put("loginType", loginType);
            post(serverUrl + "/auth/unbind", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the old password is hashed here; newPwd is sent exactly as passed in.
     */
    public void doChangePwd(String session, String oldPwd, String newPwd, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("session", session);
            msg.put("oldPwd", Utils.md5encode(oldPwd));
            msg.put("newPwd", newPwd);
            post(serverUrl + "/auth/changepwd", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sign covers only appId, username and appKey.
     */
    public void doFindPwd(String username, OpResultCallBack listener) {
        String resign = appId + username + appKey;
        String sign = Utils.md5encode(resign);

        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("userName", username);
            msg.put("sign", sign);
            post(serverUrl + "/auth/findpwd", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The purchase JSON is Base64-encoded while the signature goes as is, and an empty gameRoleId
     * is sent as "0". price carries priceAmountMicros unchanged, still as a string.
     */
    public void doGoogleIab(long userId, String session, String productId, String googleOriginalJson, String googleSignature, String gameRoleId, String serverId, String cparam, String priceAmountMicros, String priceCurrencyCode, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("appId", appId);
            msg.put("userId", userId);
            msg.put("session", session);
            msg.put("googleOriginalJson", Utils.b64encode(googleOriginalJson));
            msg.put("googleSignature", googleSignature);
            msg.put("gameRoleId", gameRoleId.isEmpty()?"0":gameRoleId);
            msg.put("serverId", serverId);
            msg.put("cparam", cparam);
            msg.put("price", priceAmountMicros);
            msg.put("currencyCode", priceCurrencyCode);
            post(serverUrl + "/iab/google", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * productId is sent under the name itemCode; MyCard.pay reads sandBoxMode and authCode from
     * the reply.
     */
    public void doReqMyCardAuthCode(String productId, String session, long userId, String customerId, String serverId, String cparam, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("session", session);
            msg.put("appId", appId);
            msg.put("userId", userId);
            msg.put("customerId", customerId);
            msg.put("serverId", serverId);
            msg.put("itemCode", productId);
            msg.put("cparam", cparam);
            post(serverUrl + "/mycard/authcode", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by MyCard.onActivityResult after the SDK reports a payment, to confirm the trade by
     * its facTradeSeq.
     */
    public void doReqMyCardMoney(String session, long userId, String facTradeSeq, OpResultCallBack listener) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("session", session);
            msg.put("appId", appId);
            msg.put("userId", userId);
            msg.put("facTradeSeq", facTradeSeq);
            post(serverUrl + "/mycard/money", msg.toString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client on each call with 10-second connect, write and read timeouts; a stalled
     * phase fails after about 10 s and reaches onFailure.
     */
    private void post(String url, String js, final OpResultCallBack listener) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, js))
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the calling thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status still delivers the body, with success false: a 500 with an
                // error page gives (false, page text).
                if (response != null) {
                    if (response.body() != null) {
                        // string() reads the whole body and closes it, so it can be read only
                        // once.
                        String res = response.body().string();
                        if (listener!=null) {
                            listener.onNetworkResult(response.code() == HttpURLConnection.HTTP_OK, res);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onNetworkResult(false, null);
                }
            }
        });
    }
}
