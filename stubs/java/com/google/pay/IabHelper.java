/* Stand-in for the Play billing helper (billing, not served): a store in memory that answers unpaid
 * unless a test's own static call (addSkuDetails, setPaid, addOwnedPurchase) says otherwise. */
package com.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	private static final String TAG = "IabStub";
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	// The store: product details by sku, skus whose purchase screen answers paid, owned purchases by token.
	private static final Map<String, SkuDetails> storeDetails = new LinkedHashMap<>();
	private static final Set<String> paidSkus = new HashSet<>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<>();

	private boolean debug;
	private int pendingRequestCode = -1;
	private String pendingItemType;
	private OnIabPurchaseFinishedListener pendingListener;

	/**
	 * The key is ignored here; the Play billing sample's IabHelper keeps it to check each
	 * purchase's signature.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test-only: the store knows this product from now on. */
	public static synchronized void addSkuDetails(SkuDetails details) {
		storeDetails.put(details.getSku(), details.copy());
	}

	/** Test-only: from now on the purchase screen for this sku answers paid. */
	public static synchronized void setPaid(String sku) {
		paidSkus.add(sku);
	}

	/** Test-only: the user owns this purchase (not yet consumed). */
	public static synchronized void addOwnedPurchase(Purchase purchase) {
		owned.put(purchase.getToken(), purchase);
	}

	/** Test-only: empties the store. */
	public static synchronized void reset() {
		storeDetails.clear();
		paidSkus.clear();
		owned.clear();
	}

	static synchronized boolean isPaid(String sku) {
		return paidSkus.contains(sku);
	}

	/** The stand-in store's signature of a purchase: base64 of the JSON's SHA-256. */
	static String sign(String json) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		log("setup");
		// Reports success at once on the caller's thread, unlike the sample helper, which binds to
		// the Play Store's billing service and answers only once connected.
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void querySkuDetailsAsync(ArrayList<String> skus, String itemType, QuerySkuDetailsFinishedListener listener) {
		List<SkuDetails> found = new ArrayList<>();
		synchronized (IabHelper.class) {
			for (String sku : skus) {
				SkuDetails d = storeDetails.get(sku);
				if (d != null) {
					found.add(d.copy());
				}
			}
		}
		log("sku details: " + found.size() + " of " + skus.size());
		listener.onQuerySkuDetailsFinished(new IabResult(true, "Sku details found: " + found.size()), found);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Builds and answers on the caller's thread; the sample helper queries on a background
		// thread and posts the answer back to the UI thread.
		Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			for (SkuDetails d : storeDetails.values()) {
				inv.addSkuDetails(d.copy());
			}
			for (Purchase p : owned.values()) {
				inv.addPurchase(p);
			}
		}
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launch(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		launch(act, sku, ITEM_TYPE_SUBS, requestCode, listener, null);
	}

	private void launch(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		// No busy check here; the sample helper throws IllegalStateException when another async
		// operation is still in progress.
		pendingRequestCode = requestCode;
		pendingItemType = itemType;
		pendingListener = listener;
		Intent intent = new Intent(act, PurchaseActivity.class);
		intent.putExtra("sku", sku);
		intent.putExtra("itemType", itemType);
		if (payload != null) {
			intent.putExtra("developerPayload", payload);
		}
		log("purchase flow " + sku + " (" + itemType + ")");
		act.startActivityForResult(intent, requestCode);
	}

	/** Returns false for a request code that is not the pending purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingListener == null || requestCode != pendingRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = pendingListener;
		String itemType = pendingItemType;
		pendingListener = null;
		pendingRequestCode = -1;

		String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (resultCode != Activity.RESULT_OK) {
			String msg = resultCode == Activity.RESULT_CANCELED ? "User cancelled." : "Unknown purchase response: " + resultCode;
			listener.onIabPurchaseFinished(new IabResult(false, msg), null);
			return true;
		}
		if (json == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(false, "No purchase data in the answer."), null);
			return true;
		}
		Purchase purchase;
		try {
			// No signature check: the sample helper verifies the signature against the public key
			// and fails the purchase when it does not match.
			purchase = new Purchase(itemType, json, signature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(false, "Bad purchase data: " + e.getMessage()), null);
			return true;
		}
		addOwnedPurchase(purchase);
		log("purchased " + purchase.getSku());
		listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean removed;
		synchronized (IabHelper.class) {
			removed = owned.remove(purchase.getToken()) != null;
		}
		log("consume " + purchase.getSku() + ": " + removed);
		listener.onConsumeFinished(purchase, removed
				? new IabResult(true, "Successful consume of sku " + purchase.getSku())
				: new IabResult(false, "Item not owned: " + purchase.getSku()));
	}

	public void dispose() {
		pendingListener = null;
		pendingRequestCode = -1;
		log("disposed");
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QuerySkuDetailsFinishedListener {
		void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
