/*
 * Shows the account screen for the user in use: the name, a password-change button, and one toggle
 * button each for Google and Facebook that binds or unbinds that social account on the server.
 * Binding first logs in through the Google or Facebook helper, then sends the returned id with the
 * user's session and uid. Unbinding sends the id stored at bind time. Network callbacks only post
 * message codes to a handler created in onCreate, which shows toasts, swaps labels and owns the
 * single progress dialog. On a server code of "0" the shared User object is updated and saved
 * before the label flips.
 */
package com.valvinex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvinex.common.Constants;
import com.valvinex.common.Utils;
import com.valvinex.middle.Facebook;
import com.valvinex.middle.Google;
import com.valvinex.model.User;
import com.valvinex.net.Network;
import com.landedex.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate on the thread running it, the main thread, so every message it handles
	 * runs there and may touch views; onClick posts to it and so needs onCreate to have run first.
	 */
	private Handler handler;
	/**
	 * Label beside each bind button; its text names the action the next click will take, not the
	 * current bind state.
	 */
	private TextView bindFb;
	private TextView bindGoogle;

	/**
	 * Handler message codes. The four label codes name the wording to show next: after a Facebook
	 * unbind succeeds, MSG_BIND_FB is sent so the label offers binding again.
	 */
	private final int MSG_BIND_SUCCESS = 0;
	private final int MSG_BIND_FAIL = 1;
	private final int MSG_UNBIND_SUCCESS = 2;
	private final int MSG_UNBIND_FAIL = 3;
	private final int MSG_BIND_FB = 4;
	private final int MSG_BIND_GOOGLE = 5;
	private final int MSG_UNBIND_FB = 6;
	private final int MSG_UNBIND_GOOGLE = 7;
	/**
	 * Show is ignored while a dialog is already open, so each show needs a matching dismiss before
	 * a new dialog can appear.
	 */
	private final int MSG_SHOW_PROGRESS = 8;
	private final int MSG_DISMISS_PROGRESS = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_manager);

		Button btnBack = findViewById(R.id.btn_mgr_back);
		btnBack.setOnClickListener(this);

		Button btnChangepwd = findViewById(R.id.btn_mgr_change_pwd);
		btnChangepwd.setOnClickListener(this);

		Button btnBindGoogle = findViewById(R.id.btn_mgr_bind_google);
		btnBindGoogle.setOnClickListener(this);

		Button btnBindFacebook = findViewById(R.id.btn_mgr_bind_fb);
		btnBindFacebook.setOnClickListener(this);

		bindFb = findViewById(R.id.text_mgr_bind_fb);
		bindGoogle = findViewById(R.id.text_mgr_bind_google);

		// Both helpers are given this activity before any button can start a login through them.
		Google.Instance().setActivity(this);
		Facebook.Instance().setActivity(this);

		final User user = Utils.getUsedUser();
		TextView text = findViewById(R.id.text_mgr_username);
		if (user != null)
			text.setText(user.name);

		// A user whose facebookBind equals UNBIND sees the bind wording; any other value, or no
		// user in use at all, gets the unbind wording. Google follows the same rule below.
		if (user != null && user.facebookBind == User.UNBIND)
			bindFb.setText(R.string.text_bind_facebook);
		else
			bindFb.setText(R.string.text_unbind_facebook);

		if (user != null && user.googleBind == User.UNBIND)
			bindGoogle.setText(R.string.text_bind_google);
		else
			bindGoogle.setText(R.string.text_unbind_google);

		handler = new Handler() {
			// Only this handler reads or writes pd, so it is used on one thread; null means no
			// dialog is showing.
			private ProgressDialog pd;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_BIND_SUCCESS:
					Toast.makeText(UserManagerActivity.this, R.string.tip_bind_success, Toast.LENGTH_SHORT).show();
					break;
				case MSG_BIND_FAIL:
					Toast.makeText(UserManagerActivity.this, R.string.tip_bind_fail, Toast.LENGTH_SHORT).show();
					break;
				case MSG_UNBIND_SUCCESS:
					Toast.makeText(UserManagerActivity.this, R.string.tip_unbind_success, Toast.LENGTH_SHORT).show();
					break;
				case MSG_UNBIND_FAIL:
					Toast.makeText(UserManagerActivity.this, R.string.tip_unbind_fail, Toast.LENGTH_SHORT).show();
					break;
				case MSG_BIND_FB:
					bindFb.setText(R.string.text_bind_facebook);
					break;
				case MSG_BIND_GOOGLE:
					bindGoogle.setText(R.string.text_bind_google);
					break;
				case MSG_UNBIND_FB:
					bindFb.setText(R.string.text_unbind_facebook);
					break;
				case MSG_UNBIND_GOOGLE:
					bindGoogle.setText(R.string.text_unbind_google);
					break;
				case MSG_SHOW_PROGRESS:
					// A second show while a dialog is open is dropped, so overlapping requests
					// share one dialog.
					if (pd == null) {
						pd = Utils.showPd(UserManagerActivity.this, "", "");
					}
					break;
				case MSG_DISMISS_PROGRESS:
					Utils.closePd(pd);
					// Clearing the field lets the next show create a fresh dialog.
					pd = null;
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_mgr_change_pwd) {
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_mgr_bind_google) {
			final User user = Utils.getUsedUser();
			// Assumes a user is in use. If unbound, log in to Google first, then
			// send that id to the server. Otherwise unbind with the stored googleId.
			if (user.googleBind == User.UNBIND) {
				// The callback reports success plus the Google id, name and image; location is not
				// used here.
				Google.Instance().login(new Google.OnLoginCallBack() {
					@Override
					public void onLoginCallBack(boolean success, final String id, final String name, final String image,
							String location) {
						if (success == true) {
							// The progress dialog goes up only after the login succeeds, so a
							// failed login shows just the fail toast.
							handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
							Network.Instance().doBind(user.session, user.uid, id, Constants.TYPE_GOOGLE,
									new Network.OpResultCallBack() {
										@Override
										public void onNetworkResult(boolean success, String result) {
											handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
											if (success == true) {
												try {
													// Only a reply whose "code" string is "0" counts as
													// bound; a different code, a missing code or bad
													// JSON all fall through to the fail toast below.
													if (new JSONObject(result).getString("code").equals("0")) {
														user.googleBind = User.BIND;
														user.googleId = id;
														user.googleName = name;
														user.googlePic = image;
														user.save();
														// The label switches to the unbind wording, since
														// the next click on this button will unbind.
														handler.sendEmptyMessage(MSG_UNBIND_GOOGLE);
														handler.sendEmptyMessage(MSG_BIND_SUCCESS);
														// Returning skips the fail message that every other
														// path reaches at the end.
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											handler.sendEmptyMessage(MSG_BIND_FAIL);
										}
									});
						} else {
							handler.sendEmptyMessage(MSG_BIND_FAIL);
						}
					}
				});
			} else {
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				// Unbinding needs no social login; it sends the googleId saved when the bind
				// succeeded.
				Network.Instance().doUnBind(user.session, user.uid, user.googleId, Constants.TYPE_GOOGLE,
						new Network.OpResultCallBack() {
							@Override
							public void onNetworkResult(boolean success, String result) {
								handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
								if (success == true) {
									try {
										if (new JSONObject(result).getString("code").equals("0")) {
											user.googleBind = User.UNBIND;
											// The id, name and picture are reset to empty strings,
											// not null.
											user.googleId = "";
											user.googleName = "";
											user.googlePic = "";
											user.save();
											// The label goes back to the bind wording so the next
											// click starts a Google login again.
											handler.sendEmptyMessage(MSG_BIND_GOOGLE);
											handler.sendEmptyMessage(MSG_UNBIND_SUCCESS);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								handler.sendEmptyMessage(MSG_UNBIND_FAIL);
							}
						});
			}
		} else if (v.getId() == R.id.btn_mgr_bind_fb) {
			final User user = Utils.getUsedUser();
			// Same flow as Google, but through the Facebook helper and Constants.TYPE_FACEBOOK.
			if (user.facebookBind == User.UNBIND) {
				Facebook.Instance().login(new Facebook.OnLoginCallBack() {
					@Override
					public void onLoginCallBack(boolean isLogin, final String id, final String name,
							final String picture, String location) {
						if (isLogin == true) {
							handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
							Network.Instance().doBind(user.session, user.uid, id, Constants.TYPE_FACEBOOK,
									new Network.OpResultCallBack() {
										@Override
										public void onNetworkResult(boolean success, String result) {
											handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
											if (success == true) {
												try {
													if (new JSONObject(result).getString("code").equals("0")) {
														user.facebookBind = User.BIND;
														user.facebookId = id;
														user.facebookName = name;
														user.facebookPic = picture;
														user.save();
														// Label now offers unbinding, matching the new BIND
														// state.
														handler.sendEmptyMessage(MSG_UNBIND_FB);
														handler.sendEmptyMessage(MSG_BIND_SUCCESS);
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											handler.sendEmptyMessage(MSG_BIND_FAIL);
										}
									});

						} else {
							handler.sendEmptyMessage(MSG_BIND_FAIL);
						}
					}
				});
			} else {
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				// Sends the facebookId saved at bind time.
				Network.Instance().doUnBind(user.session, user.uid, user.facebookId, Constants.TYPE_FACEBOOK,
						new Network.OpResultCallBack() {
							@Override
							public void onNetworkResult(boolean success, String result) {
								handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
								if (success == true) {
									try {
										if (new JSONObject(result).getString("code").equals("0")) {
											user.facebookBind = User.UNBIND;
											user.facebookId = "";
											user.facebookName = "";
											user.facebookPic = "";
											user.save();
											handler.sendEmptyMessage(MSG_BIND_FB);
											handler.sendEmptyMessage(MSG_UNBIND_SUCCESS);
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								handler.sendEmptyMessage(MSG_UNBIND_FAIL);
							}
						});

			}
		} else if (v.getId() == R.id.btn_mgr_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both helpers without checking the request code, so each helper also
		// sees results meant for the other.
		Facebook.Instance().onActivityResult(requestCode, resultCode, data);
		Google.Instance().onActivityResult(requestCode, resultCode, data);
	}
}
