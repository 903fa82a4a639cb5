/* Stand-in for the MyCard payment SDK (billing, not served): starts its pay screen, which answers unpaid
 * unless a test's own call to setPaid(true) says otherwise. */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class MyCardSDK {
	private static final String TAG = "MyCardStub";
	static final int REQUEST_CODE = 9999;
	private static volatile boolean paid;
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	/** Test-only: whether the pay screen answers paid from now on (default false). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static boolean isPaid() {
		return paid;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Intent intent = new Intent(activity, MyCardPayActivity.class);
		intent.putExtra("sandBoxMode", sandBoxMode);
		intent.putExtra("authCode", authCode);
		Log.d(TAG, "pay " + authCode + (sandBoxMode ? " (sandbox)" : ""));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
