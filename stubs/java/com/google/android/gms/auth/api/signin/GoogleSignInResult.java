/* Stand-in for the Google sign-in service (not served): the sign-in screen's answer. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
	private final Status status;
	private final GoogleSignInAccount account;

	/** account is null when the sign-in failed. */
	public GoogleSignInResult(Status status, GoogleSignInAccount account) {
		this.status = status;
		this.account = account;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return status.isSuccess();
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
