/* Stand-in for the Google sign-in service (not served): the sign-in API and its screen's intent and answer. */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
	private static final String TAG = "GmsStub";
	private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
	public static final SignInApi GoogleSignInApi = new SignInApi();

	private Auth() {
	}

	public static final class SignInApi {
		private SignInApi() {
		}

		/** A plain action intent: the user (a test) picks the account and answers it. */
		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent(ACTION_SIGN_IN);
		}

		public PendingResult<Status> signOut(GoogleApiClient client) {
			Log.d(TAG, "signed out");
			return new PendingResult<>(new Status(true, "signed out"));
		}

		/** Reads the answer's extras "id", "name" and "photo" (a URL, may be absent). */
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null) {
				return new GoogleSignInResult(new Status(false, "sign-in failed: no answer"), null);
			}
			String id = data.getStringExtra("id");
			if (TextUtils.isEmpty(id)) {
				return new GoogleSignInResult(new Status(false, "sign-in failed: no account id"), null);
			}
			String photo = data.getStringExtra("photo");
			GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("name"),
					TextUtils.isEmpty(photo) ? null : Uri.parse(photo));
			return new GoogleSignInResult(new Status(true, "signed in as " + id), account);
		}
	}
}
