/*
 * Changes the signed-in user's password: onClick validates the three fields, then sends the stored
 * user's session with the old and new password through Network.doChangePwd. UI work goes through a
 * Handler built in onCreate, where 0 and 1 post the success and failure toasts, 2 opens the
 * progress dialog and 3 closes it. The network callback finishes the activity on both the success
 * and the failure path.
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
import com.valvinex.model.User;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	/**
	 * newPassword1 and newPassword2 are the new password and its confirmation, and they must match
	 * before anything is sent.
	 */
	private EditText oldPassword, newPassword1, newPassword2;
	private ProgressDialog pd;

	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_change_password);

		Button btnBack = findViewById(R.id.btn_change_back);
		btnBack.setOnClickListener(this);

		Button btnOk = findViewById(R.id.btn_change);
		btnOk.setOnClickListener(this);

		oldPassword = findViewById(R.id.edit_change_oldpassword);
		newPassword1 = findViewById(R.id.edit_change_newpassword1);
		newPassword2 = findViewById(R.id.edit_change_newpassword2);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(ChangePasswordActivity.this, R.string.tip_changepwd_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(ChangePasswordActivity.this, R.string.tip_changepwd_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// A second 2 message is ignored while a dialog is open, and message 3 resets
					// pd to null so the next request can open a new one.
					if (pd == null) {
						pd = Utils.showPd(ChangePasswordActivity.this, "", "");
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
		if (v.getId() == R.id.btn_change) {
			String oldpass = oldPassword.getText().toString();
			String newpass1 = newPassword1.getText().toString();
			String newpass2 = newPassword2.getText().toString();
			
			// The order of checks decides the tip: empty fields first, then mismatch, then format,
			// so mismatched new passwords get tip_password_noequal even when they are also
			// invalid.
			if (oldpass.isEmpty()) {
				Toast.makeText(ChangePasswordActivity.this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else if (newpass1.isEmpty() || newpass2.isEmpty()) {
				Toast.makeText(ChangePasswordActivity.this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else if (!newpass1.equals(newpass2)) {
				Toast.makeText(ChangePasswordActivity.this, R.string.tip_password_noequal, Toast.LENGTH_SHORT).show();
			} else if (!oldpass.matches("[a-zA-Z0-9]{8,32}")) {
				Toast.makeText(ChangePasswordActivity.this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else if (!newpass1.matches("[a-zA-Z0-9]{8,32}")) {
				Toast.makeText(ChangePasswordActivity.this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else {
				User user = Utils.getUsedUser();
				
				handler.sendEmptyMessage(2);
				Network.Instance().doChangePwd(user.session, oldpass, newpass1, new Network.OpResultCallBack() {
					@Override
					public void onNetworkResult(boolean success, String result) {
						// The dialog is closed before the reply is read, so it disappears on every
						// outcome.
						handler.sendEmptyMessage(3);
						
						if (success) {
							try {
								JSONObject returnMessage = new JSONObject(result);

								// Only code "0" counts as success. Any other code, a failed
								// request or unparsable JSON falls through to the failure toast
								// and finish below.
								if (returnMessage.getString("code").equals("0")) {
									handler.sendEmptyMessage(0);
									ChangePasswordActivity.this.finish();
									
									return;
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
						}						
						
						handler.sendEmptyMessage(1);
						ChangePasswordActivity.this.finish();
					}
				});
			}
		} else if (v.getId() == R.id.btn_change_back) {
			finish();
		}
	}
}
