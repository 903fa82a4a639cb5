/*
 * Bridges a Unity game to the NSdk platform SDK. Unity calls the static methods, which build the
 * SDK's request objects and post the SDK call to the current activity's UI thread. Each numeric
 * callback code is turned into a CommonLoginResult, serialized by ToJsonString and delivered by
 * SendMessage. initSDK must run first: it records the Unity object and method that every result is
 * sent to, and on success it installs the account-switch listener. State is shared through static
 * fields, chiefly nSdk and the activity me. The lifecycle overrides forward each event to nSdk
 * after the superclass handles it.
 */
package com.prirotor.yh01.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.NSdkListener;
import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.exception.NSdkException;

import org.json.JSONException;
import org.json.JSONObject;

public class PriroTorSDK extends UnityPlayerActivity {
	public static final String TAG = "Unity";
	/**
	 * Activity passed to the SDK calls. onCreate sets it to this, and initSDK's UI task replaces
	 * it with UnityPlayer.currentActivity.
	 */
	public static Activity me;
	/**
	 * Unity object name and method name used by SendMessage; both are null until initSDK assigns
	 * them.
	 */
	public static String GameObject;
	public static String CallBackFunc;
	public static String LoginSuccess = "Login|1";
	public static String LoginFail = "Login|0";
	public static String InitSuccess = "Init|1";
	public static String InitFail = "Init|0";
	public static String LoginOut = "LoginOut";
	public static String PaySuccess = "Pay|1";
	public static String PayFail = "Pay|0";
	public static NSPayInfo info;
	public static NSAppInfo appinfo;
	/**
	 * Shared singleton. The constructor and onCreate fetch it too, and onCreate captures this
	 * activity, so lifecycle forwarding has both before initSDK runs.
	 */
	static NSdk nSdk = null;
	
	
	public PriroTorSDK()
	{
		nSdk = NSdk.getInstance();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{

		 super.onCreate(savedInstanceState);
		 nSdk = NSdk.getInstance();
		 me = this;
	}

	public static void initSDK(final String gameObject,final String CallBackFunc,final String appId, final String appkey, final String ext)
	{

		// Recorded before the UI task is posted, so the init callback's SendMessage already
		// targets the right object.
		GameObject = gameObject;
		PriroTorSDK.CallBackFunc = CallBackFunc;
		appinfo = new NSAppInfo();
		appinfo.appId = appId;
		appinfo.appKey = appkey;
		appinfo.ext = ext;
		// Posting means initSDK returns before nSdk.init runs, so the outcome reaches Unity only
		// as an Init message.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				
				me = UnityPlayer.currentActivity;
				nSdk = NSdk.getInstance();
				try
				{
					nSdk.init(me, appinfo, new NSdkListener<String>() {
						@Override
						public void callback(int code, String response) {
							// Shows the SDK's response text for every init callback, success or
							// not.
							Toast.makeText(me, response, Toast.LENGTH_SHORT).show();
							// 10: init succeeded
							if (code == 10) {
								CommonLoginResult commonLoginResult = new CommonLoginResult("Init",1,"","");
								
								SendMessage(ToJsonString(commonLoginResult));
								// The switch listener is installed only after a successful init,
								// so before then this class sends no LoginOut message.
								switchAccout();
							} else {
								 CommonLoginResult commonLoginResult = new CommonLoginResult("Init",0,"","");
								 SendMessage(ToJsonString(commonLoginResult));
							}
						}
					});
				} catch (Exception e) {
					// An exception thrown by init is reported to Unity as the same Init failure
					// that a code other than 10 produces.
					e.printStackTrace();
					CommonLoginResult commonLoginResult = new CommonLoginResult("Init",0,"","");
					SendMessage(ToJsonString(commonLoginResult));
				}				
			}});
	
	}
	/**
	 * Registers the switch listener but does not start a switch. Code 60 sends type LoginOut with
	 * code 1, code 61 only logs, and any other code is ignored.
	 */
	public static void switchAccout()
	{
		Log.i(TAG,"开始切换账号");
		nSdk.setAccountSwitchListener(
				new NSdkListener<String>() {

					@Override
					public void callback(int code, String resp) {
						// 60: switch succeeded, 61: switch failed
						if (code == 60) {
							CommonLoginResult commonLoginResult = new CommonLoginResult("LoginOut",1,"","");
							SendMessage(ToJsonString(commonLoginResult));
							Log.i(TAG,"开始切换账号 ---成功");
						} else if (code == 61) {
							Log.i(TAG,"开始切换账号 ---失败");
						}
					}
		});
	}


	public static void exitGame()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				
				exitSubGame();	
			}});	
	}
	/**
	 * exitGame calls this on the UI thread. On code 50 it logs out and ends the whole process with
	 * System.exit(0). Any other code leaves the game running, and an NSdkException is only
	 * printed, with nothing sent to Unity.
	 */
	public static void exitSubGame()
	{
		try{
			nSdk.exit(me, new NSdkListener<Void>() {

				@Override
				public void callback(int code, Void result)
				{
					// 50: exit confirmed
					if (code == 50)
					{
						nSdk.logout(me);
						System.exit(0);
					} 
				}
			});
		} catch (NSdkException e) {
			e.printStackTrace();
		}
	}

	public static void onLogin()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				
				try
				{
					nSdk.login(me, new NSdkListener<NSLoginResult>() {

						@Override
						public void callback(int code, NSLoginResult response) {
							CommonLoginResult commonLoginResult ;
							// Code 20 sends success with the SDK's sid and uid. Codes 21, 22 and
							// 23 each send failure with empty ids and log response.msg. Any other
							// code sends nothing.
							switch (code) {
							case 20:
								commonLoginResult  = new CommonLoginResult("Login",1, response.sid, response.uid);
								SendMessage(ToJsonString(commonLoginResult));
								break;
							case 21:
								 commonLoginResult = new CommonLoginResult("Login",0,"","");
								 SendMessage(ToJsonString(commonLoginResult));
								Log.i(TAG, response.msg);
								break;
							case 22:
								 commonLoginResult = new CommonLoginResult("Login",0,"","");
								 SendMessage(ToJsonString(commonLoginResult));
								Log.i(TAG, response.msg);
								break;
							case 23:
								 commonLoginResult = new CommonLoginResult("Login",0,"","");
								 SendMessage(ToJsonString(commonLoginResult));
								Log.i(TAG, response.msg);
								break;
							default:
								break;
							}
						}
					});
				} catch (NSdkException e) {
					// A thrown NSdkException becomes a Login failure, so Unity still gets a reply.
					e.printStackTrace();
					CommonLoginResult commonLoginResult = new CommonLoginResult("Login",0,"","");
					SendMessage(ToJsonString(commonLoginResult));
				}
				
			}});
		}

	/**
	 * Fills the order on the calling thread and only then posts the SDK call, so the arguments are
	 * fixed before the UI thread reads them.
	 */
	public static void pay(String gameName, String productId, String productName, String productDesc, int price,
	                       int ratio, int buyNum, int coinNum, int serverId, String uid, String roleId,
	                       String roleName,  int roleLevel,String privateField)
	{

		// Each call keeps its own order, so a second pay before this one reaches the UI thread
		// leaves it untouched.
		final NSPayInfo info = PriroTorSDK.info = new NSPayInfo();
		info.gameName = gameName;
		info.productId = productId;
		info.productName = productName;
		info.productDesc = productDesc;
		info.price = price;
		info.ratio = ratio;
		info.buyNum = buyNum;
		info.coinNum = coinNum;
		info.serverId = serverId;
		info.uid = uid;
		info.roleId = roleId;
		info.roleName = roleName;
		info.roleLevel = roleLevel;
		info.privateField = privateField;
		Log.i(TAG,"info.privateField" + info.privateField);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				try {
					nSdk.pay(me, info, new NSdkListener<String>() {

						@Override
						public void callback(int code, String response) {

							CommonLoginResult commonLoginResult ;
							Log.i(TAG, "code=" + code + ", response=" + response);
							// Code 30 sends Pay success, and codes 31 or 32 send Pay failure. Code
							// 33 only shows a toast and sends no message, and other codes are
							// ignored.
							switch (code) {
								case 30:
									commonLoginResult = new CommonLoginResult("Pay", 1, "", "");
									SendMessage(ToJsonString(commonLoginResult));

									break;
								case 31:
									commonLoginResult = new CommonLoginResult("Pay", 0, "", "");
									SendMessage(ToJsonString(commonLoginResult));
									break;
								case 32:
									commonLoginResult = new CommonLoginResult("Pay", 0, "", "");
									SendMessage(ToJsonString(commonLoginResult));
									break;
								case 33:
									Toast.makeText(me, "正在处理该笔订单", Toast.LENGTH_LONG).show();
									break;

								default:

									break;
							}
						}
					});
				} catch (Exception e) {
					// An exception from pay is reported to Unity as Pay failure.
					e.printStackTrace();
					CommonLoginResult commonLoginResult = new CommonLoginResult("Pay", 0, "", "");
					SendMessage(ToJsonString(commonLoginResult));
				}

			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the event after the superclass step, passing me, which holds either the
		// activity from onCreate or the one initSDK found as current. The other lifecycle
		// overrides below follow the same pattern.
		nSdk.onResume(me);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		nSdk.onPause(me);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		nSdk.onStop(me);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		nSdk.onDestroy(me);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		nSdk.onConfigurationChanged(me, newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		nSdk.onActivityResult(me, requestCode, resultCode, data);
	}

	@Override
	protected void onRestart(){
		Log.i(TAG, "onRestart");
		super.onRestart();
		nSdk.onRestart(me);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		nSdk.onNewIntent(me, intent);
	}

	// The channel string holds "@"-separated parts: channel, sub-channel, app id
	public static String  getChannelId()
	{

		// Index 0 of the split, so for "a@b@c" this returns "a".
		return NSdk.getInstance().getChannel().split("@")[0];
	}
	public static String getSubChannelID()
	{

		// Needs at least one "@". With no separator, index 1 throws
		// ArrayIndexOutOfBoundsException.
		return NSdk.getInstance().getChannel().split("@")[1];
	}

	public static String getAppID()
	{

		// Needs two separators: "a@b@c" returns "c", while "a@b" throws
		// ArrayIndexOutOfBoundsException.
		return NSdk.getInstance().getChannel().split("@")[2];
	}

	public static String  getSdkVersion()
	{

		return NSdk.getInstance().getSdkVersion();
	}

	/**
	 * All messages to Unity go through here. The target comes from initSDK, so a call made before
	 * it passes null names to UnitySendMessage.
	 */
	public static void SendMessage( String str)
	{
		Log.e(TAG, "GameObject :" + GameObject + "   CallBackFunc :" + CallBackFunc );
		UnityPlayer.UnitySendMessage(GameObject, CallBackFunc, str);
	}

	/**
	 * Requests an account switch on the UI thread and sends nothing itself; the only LoginOut
	 * message in this class comes from the listener that switchAccout installs.
	 */
	public static void onLogout()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				Log.i(TAG,"开始切换账号 for Java");
				NSdk.getInstance().accountSwitch(me);
			}
		});
	}


	/**
	 * Unlike the other SDK calls, this runs on the caller's thread without runOnUiThread and
	 * reports no result to Unity. Here roleLevel is a string, while pay takes an int.
	 */
	public static void submitGameInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, String dataType, String ext) {
		NSRoleInfo roleinfo = new NSRoleInfo();
		roleinfo.roleId = roleId;
		roleinfo.roleName = roleName;
		roleinfo.roleLevel = roleLevel;
		roleinfo.zoneId = zoneId;
		roleinfo.zoneName = zoneName;
		roleinfo.dataType = dataType;
		roleinfo.ext = ext;
		Log.i(TAG, "submitGameInfo : roleId " + roleId + " roleName: " +roleName + " roleLevel: "+roleLevel+ " zoneId :"+zoneId+" zoneName:"+zoneName);
		NSdk.getInstance().submitGameInfo(me, roleinfo);
	}
	

	/**
	 * Serializes the four fields under the keys type, code, sid and uid. For example, a successful
	 * init yields type "Init", code 1, and empty sid and uid. If a put throws, the trace is
	 * printed and the partly filled object is still returned.
	 */
	public static  String ToJsonString( CommonLoginResult loginResult)
	{

		JSONObject json = new JSONObject();
		try {
			json.put("type",loginResult.type);
			json.put("code",loginResult.code);
            json.put("sid",loginResult.sid);
            json.put("uid",loginResult.uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

}
