/*
 * Wraps Facebook login for the game's login screens as one shared instance. The host must call
 * setActivity before init or login, because both use that activity. init starts the SDK and
 * registers a single login listener. login only stores the caller's callback and opens the
 * permission prompt. The listener later answers that stored callback once and clears it. The host
 * forwards its activity results to onActivityResult so the callback manager can receive the login
 * outcome.
 */
package com.valvinex.middle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvinex.common.Constants;

import java.util.Arrays;

public class Facebook {
	private Activity activity = null;
	private CallbackManager callbackManager;
	/**
	 * Built eagerly when the class loads, so Instance() never returns null.
	 */
	private static Facebook facebook = new Facebook();
	private OnLoginCallBack onLoginCallBack;
	public static Facebook Instance(){
		return facebook;
	}

	public void setActivity(Activity activity){
		this.activity = activity;
	}

	public void init(final OnInitCallBack onInitCallBack){
		FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				Log.d(Constants.TAG, "Facebook::init " + FacebookSdk.isInitialized());
				onInitCallBack.onInitCallBack(FacebookSdk.isInitialized());
			}
		});

		callbackManager = CallbackManager.Factory.create();
		// The listener is registered once here and then serves every later login call, which
		// passes its own callback through the onLoginCallBack field.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Profile profile = Profile.getCurrentProfile();
				// On success the callback gets the current profile's id, its name and a 100×100
				// picture URI, and always an empty location.
				onLoginCallBack.onLoginCallBack(true, profile.getId(), profile.getName(),
						profile.getProfilePictureUri(100, 100).toString(), "");
				// Cleared after each answer, so a single login call is answered only once.
				onLoginCallBack = null;
			}

			@Override
			public void onCancel() {
				Log.d(Constants.TAG, "Facebook::login cancel");
				// Both cancel and error report failure with every detail null.
				onLoginCallBack.onLoginCallBack(false, null, null, null, null);
				onLoginCallBack = null;
			}

			@Override
			public void onError(FacebookException e) {
				Log.d(Constants.TAG, "Facebook::login error " + e.getMessage());
				onLoginCallBack.onLoginCallBack(false, null, null, null, null);
				onLoginCallBack = null;
			}
		});
	}

	public void login(final OnLoginCallBack onLoginCallBack){
		this.onLoginCallBack = onLoginCallBack;
		// Only the public profile permission is requested; the result comes back through
		// onActivityResult and then the listener registered in init.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	public void logout(){
		LoginManager.getInstance().logOut();
	}

	public void onResume(){
		// Called from the host's onResume so that each return to the foreground is logged as an
		// app activation.
		AppEventsLogger.activateApp(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results that arrive before init has created the manager are dropped.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/***
	 * Facebook登录回调
	 */
	public interface OnLoginCallBack{
		/***
		 * Facebook登录回调
		 * @param isLogin 成功或失败
		 * @param id 玩家id
		 * @param name 玩家昵称
		 * @param picture 玩家头像地址
		 * @param location 额外
		 */
		void onLoginCallBack(boolean isLogin , String id , String name , String picture , String location);
	}

	/***
	 * Facebook初始化回调
	 */
	public interface OnInitCallBack{
		void onInitCallBack(boolean isInit);
	}
}
