package com.valvinex;

import com.activeandroid.ActiveAndroid;
import com.prirotor.yh01.YApplication;

/**
 * Base of the game's application: YApplication's crash handler and the channel SDK's set-up run
 * first, then the database that Utils reads and writes is opened.
 */
public class ValvinexApplication extends YApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}
}
