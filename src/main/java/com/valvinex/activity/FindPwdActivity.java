/*
 * Requests a password reset for a username. onClick checks the name's format, opens a progress
 * dialog and calls Network.doFindPwd, whose callback closes the dialog, posts a success or failure
 * toast and finishes the activity. The handler codes mean 0 success, 1 failure, 2 show the dialog
 * and 3 close it.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvinex.common.Utils;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONObject;

public class FindPwdActivity extends Activity implements View.OnClickListener {
	private EditText userName;
	private ProgressDialog pd;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_find_pwd);

		Button btnFindPWD = findViewById(R.id.btn_find);
		btnFindPWD.setOnClickListener(this);

		Button btnFindBack = findViewById(R.id.btn_find_back);
		btnFindBack.setOnClickListener(this);

		userName = findViewById(R.id.edit_find_username);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(FindPwdActivity.this, R.string.tip_findpwd_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(FindPwdActivity.this, R.string.tip_findpwd_fail, Toast.LENGTH_SHORT).show();
					break;					
				case 2:
					// The null check keeps repeated 2 messages from stacking dialogs, and message
					// 3 clears pd so a later request can open one again.
					if (pd == null) {
						pd = Utils.showPd(FindPwdActivity.this, "", "");
					}
					break;
				case 3:
					Utils.closePd(pd);
					pd = null;
					break;
				}
				
	            super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_find) {
			String username = userName.getText().toString();			

			// A username is one letter followed by 5 to 15 letters or digits, 6 to 16 characters
			// in all: "a12345" passes, while "1abcde" and "a1234" fail.
			if (username.isEmpty() || !username.matches("[a-zA-Z][a-zA-Z0-9]{5,15}")) {
				Toast.makeText(FindPwdActivity.this, R.string.tip_username_err, Toast.LENGTH_SHORT).show();
			}
			else {
				handler.sendEmptyMessage(2);
				Network.Instance().doFindPwd(username, new Network.OpResultCallBack() {
					@Override
					public void onNetworkResult(boolean success, String result) {
						// The dialog is closed before the reply is examined, so it goes away
						// whatever the outcome.
						handler.sendEmptyMessage(3);
						
						if (success) {
							try {
								JSONObject returnMessage = new JSONObject(result);
	
								// A code other than "0", a parse exception or a failed request
								// each lead to message 1, so one toast is posted per reply.
								if (returnMessage.getString("code").equals("0")) {
									handler.sendEmptyMessage(0);
								}
								else {
									handler.sendEmptyMessage(1);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
						
						// The screen closes after every reply, so a failed attempt returns to the
						// caller instead of allowing a retry here.
						FindPwdActivity.this.finish();
					}
				});
			}

		} else if (v.getId() == R.id.btn_find_back) {
			finish();
		}
	}
}
