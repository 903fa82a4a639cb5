/*
 * Lets the user pick a payment method and reports the choice through setResult:
 * RESULT_CODE_PAY_MYCARD, RESULT_CODE_PAY_GOOGLE, or RESULT_CODE_PAY_NO_OP on back. Every result
 * carries the "data" bundle from the launching intent, so the caller gets back the payment details
 * it passed in, whichever way the screen closes.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvinex.common.Constants;
import com.landedex.sdk.R;

public class PayActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pay);

		Button btnMycard = findViewById(R.id.btn_pay_mycard);
		btnMycard.setOnClickListener(this);
		
		Button btnGoogle = findViewById(R.id.btn_pay_google);
		btnGoogle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay_mycard) {
			Intent data = new Intent();
			
			data.putExtra("data", getIntent().getBundleExtra("data"));
			setResult(Constants.RESULT_CODE_PAY_MYCARD, data);
			
			finish();
		} else if (v.getId() == R.id.btn_pay_google) {
			Intent data = new Intent();
			
			data.putExtra("data", getIntent().getBundleExtra("data"));
			setResult(Constants.RESULT_CODE_PAY_GOOGLE, data);
			
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		data.putExtra("data", getIntent().getBundleExtra("data"));
		setResult(Constants.RESULT_CODE_PAY_NO_OP, data);
		
		super.onBackPressed();
	}
}
