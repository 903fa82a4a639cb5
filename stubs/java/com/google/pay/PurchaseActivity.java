/* Stand-in for the Play billing helper (billing, not served): its purchase screen, which answers from the
 * store's state (paid only for a sku a test made paid with IabHelper.setPaid). */
package com.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
	private static final String TAG = "IabStub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String sku = in.getStringExtra("sku");
		if (sku != null && IabHelper.isPaid(sku)) {
			try {
				String json = new JSONObject()
						.put("orderId", "GPA." + UUID.randomUUID())
						.put("packageName", getPackageName())
						.put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0)
						.put("developerPayload", in.getStringExtra("developerPayload"))
						.put("purchaseToken", UUID.randomUUID().toString())
						.toString();
				Intent answer = new Intent();
				answer.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json);
				answer.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, IabHelper.sign(json));
				Log.d(TAG, "paid " + sku);
				setResult(RESULT_OK, answer);
			} catch (JSONException e) {
				setResult(RESULT_CANCELED);
			}
		} else {
			Log.d(TAG, "not paid " + sku);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
