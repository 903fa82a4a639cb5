/*
 * Application subclass whose onCreate runs the parent's startup first, then initialises the Yunva
 * login SDK and starts AppsFlyer tracking, passing this application as the context.
 */
package com.fenranex.MyApplication;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valvinex.ValvinexApplication;
import com.yunva.im.sdk.lib.YvLoginInit;

public class MyApplication  extends ValvinexApplication { 

	@Override  
	public void onCreate() { 
		Log.d("Unity","MyApplication onCreate and YvLoginInit");
		super.onCreate();
		YvLoginInit.initApplicationOnCreate(this,"YOUR_YUNVA_APP_ID");
		
		AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");	 
	}  
}
