/* Stand-in for the Google sign-in and games service (not served): receives a PendingResult's answer. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
