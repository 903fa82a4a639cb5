/* Stand-in for the Play billing helper (billing, not served): product details and owned purchases by sku. */
package com.google.pay;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
	private final Map<String, SkuDetails> details = new HashMap<>();
	private final Map<String, Purchase> purchases = new HashMap<>();

	Inventory() {
	}

	void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
