/* Stand-in for the Facebook SDK (sign-in service, not served): hands activity results to the login. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
