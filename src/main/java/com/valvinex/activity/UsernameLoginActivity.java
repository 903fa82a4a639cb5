/*
 * Signs a user in with a username and password. Input is checked locally against two patterns
 * before Network.doUsernameLogin is called; the reply's "code" either saves the login and closes
 * with RESULT_CODE_LOGIN_SUCCESS or picks one of several error toasts. Toasts and the progress
 * dialog go through numbered handler messages. Registration and password recovery open their own
 * screens, and a registration that ends with any result other than NO_OP closes this screen with
 * that same result.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.model.User;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameLoginActivity extends Activity implements View.OnClickListener {

	private ProgressDialog pd;
	private EditText userName;
	private EditText passWord;

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_username_login);

		Button btnUserLogin = findViewById(R.id.btn_username_login);
		btnUserLogin.setOnClickListener(this);

		Button btnUserReg = findViewById(R.id.btn_username_regist);
		btnUserReg.setOnClickListener(this);

		TextView btnFindPwd = findViewById(R.id.btn_username_find);
		btnFindPwd.setOnClickListener(this);
		btnFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Button btnBack = findViewById(R.id.btn_username_back);
		btnBack.setOnClickListener(this);

		userName = findViewById(R.id.edit_login_username);
		passWord = findViewById(R.id.edit_login_password);

		// The name of the user in use is prefilled; an empty name leaves the field as it is.
		User user = Utils.getUsedUser();
		if (user != null && !user.name.isEmpty()) {
			userName.setText(user.name);
		}

		// Handler() binds to the main thread running onCreate, so these cases may touch views: 0
		// shows the dialog, 1 dismisses it, 2 is a network error, 3 no such user, 4 wrong
		// password, 5 login denied, 6 any other failure.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (pd == null) {
						pd = Utils.showPd(UsernameLoginActivity.this, "","");
					}
					break;
				case 1:
					Utils.closePd(pd);
					pd = null;
					break;
				case 2:
					Toast.makeText(UsernameLoginActivity.this, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(UsernameLoginActivity.this, R.string.tip_login_no_user, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(UsernameLoginActivity.this, R.string.tip_login_pwd_err, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(UsernameLoginActivity.this, R.string.tip_login_deny, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(UsernameLoginActivity.this, R.string.tip_login_err, Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_username_login) {
			String username = userName.getText().toString();
			String password = passWord.getText().toString();

			// A letter followed by 5 to 15 letters or digits, so 6 to 16 characters in all:
			// "a12345" passes, while "a1234" (5 characters) and "1abcde" fail.
			if (!username.matches("[a-zA-Z][a-zA-Z0-9]{5,15}")) {
				Toast.makeText(this, R.string.tip_username_err, Toast.LENGTH_SHORT).show();
			} else if (!password.matches("[a-zA-Z0-9]{8,32}")) {
				Toast.makeText(this, R.string.tip_password_err, Toast.LENGTH_SHORT).show();
			} else {
				handler.sendEmptyMessage(0);
				// Passes 0 and an empty string where the registration screen passes 1 and the
				// email.
				Network.Instance().doUsernameLogin(username, password, 0, "", new Network.OpResultCallBack() {
					@Override
					public void onNetworkResult(boolean success, String result) {
						handler.sendEmptyMessage(1);
						if (success == true) {
							try {
								JSONObject returnMessage = new JSONObject(result);
								if (returnMessage.getString("code").equals("0")) {
									// The whole reply object is handed to saveLoginUser, with
									// empty strings for the other three arguments.
									Utils.saveLoginUser(returnMessage, "", "", "");
									setResult(Constants.RESULT_CODE_LOGIN_SUCCESS);
									finish();
								} else if (returnMessage.getString("code").equals("60")
										|| returnMessage.getString("code").equals("63")) {
									// Codes "60" and "63" both give the no-user toast, "61" wrong
									// password, "64" denied, and any other code the generic error.
									handler.sendEmptyMessage(3);
								} else if (returnMessage.getString("code").equals("61")) {
									handler.sendEmptyMessage(4);
								} else if (returnMessage.getString("code").equals("64")) {
									handler.sendEmptyMessage(5);
								} else {
									handler.sendEmptyMessage(6);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON or a missing code is reported as the generic
								// error, the same as an unknown code.
								handler.sendEmptyMessage(6);
							}
						} else {
							// A false success flag means no usable reply, shown as a network
							// error.
							handler.sendEmptyMessage(2);
						}
					}
				});
			}
		} else if (v.getId() == R.id.btn_username_regist) {
			Intent intent = new Intent(this, UsernameRegistActivity.class);
			// Started for a result so onActivityResult can close this screen once registration
			// ends.
			startActivityForResult(intent, Constants.REQUEST_CODE_USERNAME_REGIST);
		} else if (v.getId() == R.id.btn_username_find) {
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_username_back) {
			setResult(Constants.RESULT_CODE_LOGIN_NO_OP);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registration returns SUCCESS on a good reply and FAIL otherwise; both differ from NO_OP,
		// so either is passed up and this screen closes. Only leaving registration by its back
		// button or the back key returns NO_OP and keeps the user here.
		if (requestCode == Constants.REQUEST_CODE_USERNAME_REGIST
				&& resultCode != Constants.RESULT_CODE_LOGIN_NO_OP) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives NO_OP.
		setResult(Constants.RESULT_CODE_LOGIN_NO_OP);
		super.onBackPressed();
	}
}
