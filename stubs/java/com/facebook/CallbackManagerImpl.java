/* Stand-in for the Facebook SDK (sign-in service, not served): the CallbackManager that Factory.create makes;
 * public only so that LoginManager, in another package, can register its handler. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	private final Map<Integer, CallbackManager> handlers = new HashMap<>();

	CallbackManagerImpl() {
	}

	public void registerCallback(int requestCode, CallbackManager handler) {
		handlers.put(requestCode, handler);
	}

	/** Returns false for a request code nobody registered. */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		CallbackManager handler = handlers.get(requestCode);
		return handler != null && handler.onActivityResult(requestCode, resultCode, data);
	}
}
