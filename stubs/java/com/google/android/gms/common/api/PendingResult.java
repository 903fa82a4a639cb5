/* Stand-in for the Google sign-in and games service (not served): a result that is already there. */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** The stand-in answers at once, on the caller's thread. */
	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
