/* Stand-in for the channel sign-in and billing SDK's application (not served): keeps it for meta-data look-ups. */
package com.prirotor.nsdk;

import android.app.Application;
import android.util.Log;

public class NSdkApplication extends Application {
	static volatile Application application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		Log.d("NSdk", "application created: " + getPackageName());
	}
}
