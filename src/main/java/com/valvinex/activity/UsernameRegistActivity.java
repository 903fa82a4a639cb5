/*
 * Registers a new account from a username, password and optional email. The same local checks as
 * the login screen apply, plus an email pattern when one is given, and the request then goes
 * through Network.doUsernameLogin. Once the reply arrives the screen finishes either way: with
 * RESULT_CODE_LOGIN_SUCCESS after saving the user on code "0", otherwise with
 * RESULT_CODE_LOGIN_FAIL.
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

import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameRegistActivity extends Activity implements View.OnClickListener {

	private ProgressDialog pd;
	private EditText UserName;
	private EditText PassWord;
	private EditText Email;

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_username_register);

		Button btnUserReg = findViewById(R.id.btn_reg_regist);
		btnUserReg.setOnClickListener(this);

		Button btnBack = findViewById(R.id.btn_reg_back);
		btnBack.setOnClickListener(this);

		UserName = findViewById(R.id.edit_reg_username);
		PassWord = findViewById(R.id.edit_reg_password);
		Email = findViewById(R.id.edit_reg_email);

		// Only messages 0 and 1 are used here, to show and dismiss the progress dialog; failures
		// end the screen instead of showing a toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (pd == null) {
						pd = Utils.showPd(UsernameRegistActivity.this, "","");
					}
					break;
				case 1:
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
		if (v.getId() == R.id.btn_reg_regist) {
			String userName = UserName.getText().toString();
			String passWord = PassWord.getText().toString();
			String email = Email.getText().toString();

			// Same rules as the login screen: a username of 6 to 16 characters starting with a
			// letter, then a password of 8 to 32 letters or digits.
			if (!userName.matches("[a-zA-Z][a-zA-Z0-9]{5,15}")) {
				Toast.makeText(this, R.string.tip_username_err, Toast.LENGTH_SHORT).show();
			} else if (!passWord.matches("[a-zA-Z0-9]{8,32}")) {
				Toast.makeText(this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else if (!email.isEmpty() && !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
				Toast.makeText(this, R.string.tip_email_err, Toast.LENGTH_SHORT).show();
			} else {
				handler.sendEmptyMessage(0);
				// The same call the login screen makes, with 1 and the email in place of 0 and an
				// empty string.
				Network.Instance().doUsernameLogin(userName, passWord, 1, email, new Network.OpResultCallBack() {
					@Override
					public void onNetworkResult(boolean success, String result) {
						handler.sendEmptyMessage(1);
						if (success == true) {
							try {
								JSONObject returnMessage = new JSONObject(result);
								if (returnMessage.getString("code").equals("0")) {
									Utils.saveLoginUser(returnMessage, "", "", "");
									setResult(Constants.RESULT_CODE_LOGIN_SUCCESS);
									finish();
									// Returning keeps the FAIL result below from overwriting
									// SUCCESS.
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A network failure, a code other than "0" and bad JSON all end here; the
						// login screen sees FAIL, which is not NO_OP, and closes as well.
						setResult(Constants.RESULT_CODE_LOGIN_FAIL);
						finish();
					}
				});
			}
		} else if (v.getId() == R.id.btn_reg_back) {
			// NO_OP tells the login screen to stay open.
			setResult(Constants.RESULT_CODE_LOGIN_NO_OP);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		setResult(Constants.RESULT_CODE_LOGIN_NO_OP);
		super.onBackPressed();
	}
}
