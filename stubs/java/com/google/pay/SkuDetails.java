/* Stand-in for the Play billing helper (billing, not served): a product's details from the store's JSON. */
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a product's store JSON into fields read by getters; missing keys give empty strings and
 * type falls back to itemType. Only priceAmountMicros can be changed, and copy reparses the kept
 * JSON to restore it.
 */
public final class SkuDetails {
	private final String itemType;
	private final String json;
	private final String sku;
	private final String type;
	private final String price;
	private String priceAmountMicros;
	private final String priceCurrencyCode;
	private final String title;
	private final String description;

	public SkuDetails(String itemType, String json) throws JSONException {
		this.itemType = itemType;
		this.json = json;
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		type = o.optString("type", itemType);
		price = o.optString("price");
		priceAmountMicros = o.optString("price_amount_micros");
		priceCurrencyCode = o.optString("price_currency_code");
		title = o.optString("title");
		description = o.optString("description");
	}

	/** A fresh copy as the store first described it (callers change priceAmountMicros). */
	SkuDetails copy() {
		try {
			return new SkuDetails(itemType, json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public void setPriceAmountMicros(String priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price + ", priceAmountMicros="
				+ priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode + ", title=" + title + "}";
	}
}
