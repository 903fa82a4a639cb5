/*
 * Offers Facebook, Google, guest and username sign-in, and reports the outcome to its launcher
 * through setResult: RESULT_CODE_LOGIN_SUCCESS, RESULT_CODE_LOGIN_FAIL, or RESULT_CODE_LOGIN_NO_OP
 * on back. Facebook and Google hand back a third-party id that doThirdPartyLogin exchanges with
 * the server. Guest login calls the server directly. Username login is delegated to
 * UsernameLoginActivity, and onActivityResult turns its result into success or failure. A handler
 * built in onCreate opens the progress dialog on message 0 and closes it on 1.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.middle.Facebook;
import com.valvinex.middle.Google;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONObject;

public class MainLoginActivity extends Activity implements View.OnClickListener {
	private ProgressDialog pd;
	
	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_main_login);

		// Both helpers are bound to this activity before any button is clickable, and their
		// activity results are routed back through onActivityResult below.
		Facebook.Instance().setActivity(this);
		Google.Instance().setActivity(this);
		
		RelativeLayout btnFb = findViewById(R.id.btn_main_fb);
		btnFb.setOnClickListener(this);

		LinearLayout btnGoogle = findViewById(R.id.btn_main_google);
		btnGoogle.setOnClickListener(this);

		Button btnGuest = findViewById(R.id.btn_main_guest);
		btnGuest.setOnClickListener(this);

		Button btnValvinex = findViewById(R.id.btn_main_valvinex);
		btnValvinex.setOnClickListener(this);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (pd == null) {
						pd = Utils.showPd(MainLoginActivity.this, "", "");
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
		if (v.getId() == R.id.btn_main_fb) {
			Facebook.Instance().login(new Facebook.OnLoginCallBack() {
				@Override
				public void onLoginCallBack(boolean isLogin, String id, String name, String picture,
						String location) {
					Log.d(Constants.TAG, isLogin + " " + id + " " + name + " " + picture);

					if (isLogin) {
						// The access token is passed as an empty string. Only the id goes into the
						// server call, while name and picture are kept for saveLoginUser.
						doThirdPartyLogin(id, "", name, picture, Constants.TYPE_FACEBOOK);
					} else {
						doLoginFailProc();
					}
				}
			});
		} else if (v.getId() == R.id.btn_main_google) {
			Google.Instance().login(new Google.OnLoginCallBack() {
				@Override
				public void onLoginCallBack(boolean success, String id, String name, String image,
						String location) {
					if (success) {
						doThirdPartyLogin(id, "", name, image, Constants.TYPE_GOOGLE);
					} else {
						doLoginFailProc();
					}
				}
			});
		} else if (v.getId() == R.id.btn_main_guest) {
			handler.sendEmptyMessage(0);
			Network.Instance().doGuestLogin(new Network.OpResultCallBack() {
				@Override
				public void onNetworkResult(boolean success, String result) {
					// The dialog is closed first, so it disappears on success, failure and parse
					// errors alike.
					handler.sendEmptyMessage(1);
					
					if (success) {
						try {
							JSONObject returnMessage = new JSONObject(result);

							if (returnMessage.getString("code").equals("0")) {
								// A guest reply is stored with empty third-party id, name and
								// picture.
								Utils.saveLoginUser(returnMessage, "", "", "");
								
								// When newUser is 1, SavePasswordActivity is shown first. Success
								// is reported only when it returns under
								// REQUEST_CODE_SAVE_PASSWORD.
								if (returnMessage.getInt("newUser") == 1) {
									startSaveActivity();
								} else {
									doLoginSuccessProc();
								}
							} else {
								doLoginFailProc();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							doLoginFailProc();
						}
					} else {
						doLoginFailProc();
					}
				}
			});
		} else if (v.getId() == R.id.btn_main_valvinex) {
			Intent intent = new Intent(this, UsernameLoginActivity.class);
			startActivityForResult(intent, Constants.REQUEST_CODE_USERNAME_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the save-password screen counts as success whatever its result code,
		// because the account was stored by saveLoginUser before that screen opened.
		if (requestCode == Constants.REQUEST_CODE_SAVE_PASSWORD) {
			doLoginSuccessProc();
		} else if (requestCode == Constants.REQUEST_CODE_USERNAME_LOGIN) {
			if (resultCode == Constants.RESULT_CODE_LOGIN_SUCCESS) {
				doLoginSuccessProc();
			} else if (resultCode == Constants.RESULT_CODE_LOGIN_FAIL) {
				doLoginFailProc();
			}
		}

		// Every result, including those handled above, is also passed to both helpers regardless
		// of request code.
		Facebook.Instance().onActivityResult(requestCode, resultCode, data);
		Google.Instance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// NO_OP lets the launcher tell a dismissed screen apart from a failed login.
		setResult(Constants.RESULT_CODE_LOGIN_NO_OP);
		super.onBackPressed();
	}

	private void startSaveActivity() {
		Intent intent = new Intent(this, SavePasswordActivity.class);
		
		startActivityForResult(intent, Constants.REQUEST_CODE_SAVE_PASSWORD);
	}
	
	private void doThirdPartyLogin(final String thirdUserId, String thirdAccessToken, final String name, final String picture, final int loginType) {
		handler.sendEmptyMessage(0);
		Network.Instance().doThirdPartyLogin(thirdUserId, thirdAccessToken, loginType, new Network.OpResultCallBack() {
			@Override
			public void onNetworkResult(boolean success, String result) {
				handler.sendEmptyMessage(1);
				
				if (success) {
					try {
						JSONObject returnMessage = new JSONObject(result);
						
						// Any code other than "0", a failed request or a parse error falls through
						// to doLoginFailProc.
						if (returnMessage.getString("code").equals("0")) {
							Utils.saveLoginUser(returnMessage, thirdUserId, name, picture);
							
							doLoginSuccessProc();	
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				doLoginFailProc();
			}
		});
	}
	
	private void doLoginSuccessProc() {
		// The result is set before finish so the launcher receives it in its onActivityResult.
		setResult(Constants.RESULT_CODE_LOGIN_SUCCESS);

		finish();
	}

	private void doLoginFailProc() {
		setResult(Constants.RESULT_CODE_LOGIN_FAIL);

		finish();
	}
}
