/*
 * Application subclass that, after the parent's onCreate, loads the native crash-handler library
 * and installs its handler. isNeedInitNativeCrashHandler always returns true, so the else branch
 * never runs.
 */
package com.prirotor.yh01;

import android.util.Log;

import com.prirotor.nsdk.NSdkApplication;

public class YApplication extends NSdkApplication {
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		//捕获NATIVE未捕获到的异常
		if (isNeedInitNativeCrashHandler())
		{
			Log.i("YH", "InitNative CrashHandler Java");
			initNativeCrashHandler();
		}
		else {
			Log.i("YH", "Not need InitNative Crash Handler");
		}
	}
	
	static private void initNativeCrashHandler() {
		try{		
			// The library must be loaded before the native call, because the method's body lives
			// in this library.
			System.loadLibrary("anch");
			AnchInterface.initNativeCrashHandler();
		}catch(Exception e) {
		}
	}
	
	private boolean isNeedInitNativeCrashHandler(){
		return true;
	}

}
