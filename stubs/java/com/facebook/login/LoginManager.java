/* Stand-in for the Facebook SDK (sign-in service, not served): starts the login screen and reads its answer
 * (extras "id", "name", "picture"; the user, played by a test, answers it). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final String TAG = "FbStub";
	private static final String ACTION_LOGIN = "com.facebook.LOGIN";
	private static final int REQUEST_CODE_LOGIN = 6401;
	private static final LoginManager instance = new LoginManager();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManager() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				answer(resultCode, data, callback);
				return true;
			}
		});
	}

	private static void answer(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode != Activity.RESULT_OK) {
			Log.d(TAG, "login cancelled");
			callback.onCancel();
			return;
		}
		String id = data == null ? null : data.getStringExtra("id");
		if (TextUtils.isEmpty(id)) {
			callback.onError(new FacebookException("login answer has no user id"));
			return;
		}
		Profile.setCurrentProfile(new Profile(id, data.getStringExtra("name"), data.getStringExtra("picture")));
		Log.d(TAG, "logged in " + id);
		// The real SDK's LoginResult carries the access token and the granted and denied
		// permissions; this stub's is empty.
		callback.onSuccess(new LoginResult());
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	public void logOut() {
		// Only the profile is cleared here, unlike the real SDK, which also clears the current
		// access token.
		Profile.setCurrentProfile(null);
		Log.d(TAG, "logged out");
	}
}
