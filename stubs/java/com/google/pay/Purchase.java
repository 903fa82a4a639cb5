/* Stand-in for the Play billing helper (billing, not served): a purchase read from the store's JSON. */
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
	private final String itemType;
	private final String json;
	private final String signature;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		this.itemType = itemType;
		this.json = json;
		this.signature = signature;
		JSONObject o = new JSONObject(json);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// Reads only purchaseToken, unlike the sample helper's Purchase, which tries a "token" key
		// first and falls back to purchaseToken.
		token = o.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + json;
	}
}
