/* Stand-in for the game's account server (sign-in and billing, at st_server_url): a loopback HTTP server
 * answering the JSON requests Network.java posts, from the request and its own in-memory state. */
package accountserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {
	private static final String TAG = "AccountSrv";
	// Error codes ("0" is success).
	static final String BAD_REQUEST = "1", UNKNOWN_PATH = "2", BAD_SIGN = "3", BAD_SESSION = "50";
	static final String NO_USER = "60", BAD_PASSWORD = "61", NAME_TAKEN = "62", DISABLED = "64", NO_EMAIL = "65";
	static final String BOUND_ELSEWHERE = "70", NOT_BOUND = "71", BAD_PURCHASE = "80", NO_TRADE = "81";
	private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static class Account {
		long id;
		String name, pwdMd5, email = "";
		boolean disabled;
	}

	private static class Failure extends Exception {
		final String code;

		Failure(String code) {
			super(code);
			this.code = code;
		}
	}

	private final String appKey;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, Account> byId = new HashMap<>();
	private final Map<String, Account> byName = new HashMap<>();
	private final Map<String, Long> byDevice = new HashMap<>();
	private final Map<String, Long> binds = new HashMap<>(); // "loginType:thirdUserId" -> userId
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, JSONObject> orders = new HashMap<>(); // purchaseToken -> order record
	private final Map<String, JSONObject> trades = new HashMap<>(); // facTradeSeq -> trade
	private long nextUserId = 10001;
	private long nextSeq = 1;
	private int payType = 1;

	private AccountServer(int port, String appKey) throws IOException {
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
	}

	public static AccountServer start(int port, String appKey) {
		try {
			AccountServer s = new AccountServer(port, appKey);
			s.server.start();
			Log.d(TAG, "listening on 127.0.0.1:" + port);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("account server can't listen on " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setPayType(int payType) {
		this.payType = payType;
	}

	public synchronized void setDisabled(String userName, boolean disabled) {
		Account a = byName.get(userName);
		if (a != null) {
			a.disabled = disabled;
		}
	}

	public synchronized void forgetSessions() {
		sessions.clear();
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject res;
		try {
			res = handle(path, new JSONObject(body));
		} catch (Failure f) {
			res = answer(f.code);
		} catch (JSONException e) {
			res = answer(BAD_REQUEST);
		}
		Log.d(TAG, path + " " + body + " -> " + res);
		byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject handle(String path, JSONObject q) throws Failure, JSONException {
		switch (path) {
		case "/auth/guest": {
			checkSign(q, "appId", "deviceId", "locale");
			String device = q.getString("deviceId");
			Long id = byDevice.get(device);
			if (id != null) {
				return login(byId.get(id), 1, 0, "");
			}
			String pwd = randomText(8 + random.nextInt(5));
			Account a = create(null, md5(pwd), "");
			byDevice.put(device, a.id);
			return login(a, 1, 1, pwd);
		}
		case "/auth/username": {
			checkSign(q, "appId", "deviceId", "locale", "userName", "password", "regist");
			String name = q.getString("userName");
			String pwd = q.getString("password");
			if (q.getInt("regist") == 1) {
				if (byName.containsKey(name)) {
					throw new Failure(NAME_TAKEN);
				}
				return login(create(name, md5(pwd), q.optString("email", "")), 2, 1, pwd);
			}
			Account a = byName.get(name);
			if (a == null) {
				throw new Failure(NO_USER);
			}
			if (!a.pwdMd5.equals(pwd)) {
				throw new Failure(BAD_PASSWORD);
			}
			return login(a, 2, 0, "");
		}
		case "/auth/thirdparty": {
			checkSign(q, "appId", "deviceId", "locale", "thirdUserId", "thirdAccessToken", "loginType");
			int type = q.getInt("loginType");
			String key = type + ":" + q.getString("thirdUserId");
			Long id = binds.get(key);
			if (id != null) {
				return login(byId.get(id), type, 0, "");
			}
			String pwd = randomText(8 + random.nextInt(5));
			Account a = create(null, md5(pwd), "");
			binds.put(key, a.id);
			return login(a, type, 1, pwd);
		}
		case "/auth/session": {
			Account a = sessionUser(q);
			// loginType names how this login was made: a session login is neither guest (1), account (2) nor third-party
			return login(a, 0, 0, "");
		}
		case "/auth/logout":
			sessionUser(q);
			sessions.remove(q.getString("session"));
			return answer("0");
		case "/auth/changepwd": {
			Long id = sessions.get(q.getString("session"));
			if (id == null) {
				throw new Failure(BAD_SESSION);
			}
			Account a = byId.get(id);
			if (!a.pwdMd5.equals(q.getString("oldPwd"))) {
				throw new Failure(BAD_PASSWORD);
			}
			a.pwdMd5 = md5(q.getString("newPwd"));
			return answer("0");
		}
		case "/auth/findpwd": {
			checkSign(q, "appId", "userName");
			Account a = byName.get(q.getString("userName"));
			if (a == null) {
				throw new Failure(NO_USER);
			}
			if (a.email.isEmpty()) {
				throw new Failure(NO_EMAIL);
			}
			return answer("0");
		}
		case "/auth/bind": {
			Account a = sessionUser(q);
			String key = q.getInt("loginType") + ":" + q.getString("thirdUserId");
			Long owner = binds.get(key);
			if (owner != null && owner != a.id) {
				throw new Failure(BOUND_ELSEWHERE);
			}
			binds.put(key, a.id);
			return answer("0");
		}
		case "/auth/unbind": {
			Account a = sessionUser(q);
			String key = q.getInt("loginType") + ":" + q.getString("thirdUserId");
			Long owner = binds.get(key);
			if (owner == null || owner != a.id) {
				throw new Failure(NOT_BOUND);
			}
			binds.remove(key);
			return answer("0");
		}
		case "/auth/bindquery": {
			Account a = sessionUser(q);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Long> e : binds.entrySet()) {
				if (e.getValue() == a.id) {
					String[] kv = e.getKey().split(":", 2);
					list.put(new JSONObject().put("loginType", Integer.parseInt(kv[0])).put("thirdUserId", kv[1]));
				}
			}
			return answer("0").put("binds", list);
		}
		case "/iab/google": {
			Account a = sessionUser(q);
			JSONObject purchase;
			try {
				byte[] raw = Base64.getDecoder().decode(q.getString("googleOriginalJson"));
				purchase = new JSONObject(new String(raw, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException | JSONException e) {
				throw new Failure(BAD_PURCHASE);
			}
			String token = purchase.optString("purchaseToken", "");
			if (token.isEmpty()) {
				throw new Failure(BAD_PURCHASE);
			}
			JSONObject order = orders.get(token);
			if (order == null) {
				order = new JSONObject().put("order", "GP" + (nextSeq++) + randomText(8)).put("userId", a.id)
						.put("productId", purchase.optString("productId", "")).put("role", q.optString("gameRoleId"))
						.put("server", q.optString("serverId")).put("cparam", q.optString("cparam"))
						.put("price", q.optString("price")).put("currency", q.optString("currencyCode"));
				orders.put(token, order);
			}
			return answer("0").put("order", order.getString("order"));
		}
		case "/mycard/authcode": {
			Account a = sessionUser(q);
			String seq = "MC" + (nextSeq++) + randomText(8);
			trades.put(seq, new JSONObject().put("facTradeSeq", seq).put("userId", a.id)
					.put("itemCode", q.getString("itemCode")).put("customerId", q.optString("customerId"))
					.put("serverId", q.optString("serverId")).put("cparam", q.optString("cparam")));
			return answer("0").put("authCode", seq).put("sandBoxMode", true);
		}
		case "/mycard/money": {
			Account a = sessionUser(q);
			JSONObject trade = trades.get(q.getString("facTradeSeq"));
			if (trade == null || trade.getLong("userId") != a.id) {
				throw new Failure(NO_TRADE);
			}
			return answer("0").put("itemCode", trade.getString("itemCode")).put("facTradeSeq", trade.getString("facTradeSeq"));
		}
		default:
			throw new Failure(UNKNOWN_PATH);
		}
	}

	private Account create(String name, String pwdMd5, String email) {
		while (name == null || byName.containsKey(name)) {
			name = "u" + randomText(9);
		}
		Account a = new Account();
		a.id = nextUserId++;
		a.name = name;
		a.pwdMd5 = pwdMd5;
		a.email = email;
		byId.put(a.id, a);
		byName.put(name, a);
		return a;
	}

	private JSONObject login(Account a, int loginType, int newUser, String password) throws Failure, JSONException {
		if (a.disabled) {
			throw new Failure(DISABLED);
		}
		String session = randomText(32);
		sessions.put(session, a.id);
		return answer("0").put("userId", a.id).put("userName", a.name).put("password", password)
				.put("status", a.disabled ? 1 : 0).put("loginType", loginType).put("newUser", newUser)
				.put("session", session).put("payType", payType);
	}

	/** The account whose live session the request carries, checked against its userId. */
	private Account sessionUser(JSONObject q) throws Failure {
		Long id = sessions.get(q.optString("session", ""));
		if (id == null || id != q.optLong("userId", -1)) {
			throw new Failure(BAD_SESSION);
		}
		return byId.get(id);
	}

	private void checkSign(JSONObject q, String... fields) throws Failure {
		StringBuilder sb = new StringBuilder();
		for (String f : fields) {
			sb.append(q.opt(f));
		}
		if (!md5(sb.append(appKey).toString()).equals(q.optString("sign", ""))) {
			throw new Failure(BAD_SIGN);
		}
	}

	private static JSONObject answer(String code) {
		try {
			return new JSONObject().put("code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomText(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
