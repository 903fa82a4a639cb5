/* Stand-in for the MyCard payment SDK (billing, not served): its pay screen, answering from MyCardSDK's state. */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayActivity extends Activity {
	private static final String TAG = "MyCardStub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authCode = getIntent().getStringExtra("authCode");
		boolean paid = MyCardSDK.isPaid();
		try {
			// Our stand-in account server issues each trade's facTradeSeq as its authCode, so this
			// stand-in MyCard service reports the auth code's trade under that same facTradeSeq.
			String result = new JSONObject()
					.put("returnCode", "1")
					.put("returnMsg", paid ? "paid" : "not paid")
					.put("payResult", paid ? "3" : "0")
					.put("facTradeSeq", authCode)
					.toString();
			Log.d(TAG, result);
			setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result));
		} catch (JSONException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
