/* Stand-in for the Google sign-in and games service (not served): a client that connects at once. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	private static final String TAG = "GmsStub";
	private final List<String> names;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(List<String> names, List<ConnectionCallbacks> callbacks) {
		this.names = names;
		this.callbacks = callbacks;
	}

	/** Connects and tells every ConnectionCallbacks at once; the stand-in never fails to connect. */
	public void connect() {
		connected = true;
		Log.d(TAG, "connected " + names);
		for (ConnectionCallbacks cb : callbacks) {
			cb.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
		Log.d(TAG, "disconnected " + names);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Connecting is immediate, so a client is never caught half way. */
	public boolean isConnecting() {
		return false;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<String> names = new ArrayList<>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addApi(Api<?> api) {
			names.add(api.toString());
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			names.add(api.toString());
			return this;
		}

		public Builder addScope(Scope scope) {
			names.add(scope.toString());
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
			callbacks.add(cb);
			return this;
		}

		/** Kept for the caller's shape: connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(names, callbacks);
		}
	}
}
