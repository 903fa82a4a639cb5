/* Stand-in for the Google sign-in and games service (not served): why a client could not connect. */
package com.google.android.gms.common;

public final class ConnectionResult {
	private final String errorMessage;

	public ConnectionResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
