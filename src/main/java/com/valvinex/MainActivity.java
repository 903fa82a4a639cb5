package com.valvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gocpa.android.sdk.GocpaTracker;
import com.gocpa.android.sdk.GocpaUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;

/**
 * Unity host activity that forwards lifecycle events and activity results to the Valvinex singleton
 * and relays its callbacks to a Unity gameObject through UnitySendMessage.
 */
public class MainActivity extends UnityPlayerNativeActivity {

	public static MainActivity currentActivity;
	/**
	 * Receiver of every UnitySendMessage below; init replaces it with the name Unity passes in.
	 */
	private String unityObject = "ValvinexSDK"; //unity调用java from java 接口对应的unity的gameObject名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //******* gocpa 代码接入 begin *******
        Log.d("Unity", "onCreate");
        GocpaUtil.setAppId("YOUR_GOCPA_APP_ID");//设置appid
        GocpaUtil.setAdvertiserId("YOUR_GOCPA_ADVERTISER_ID");//设置advertiser id
        GocpaUtil.setReferral(false);
        GocpaTracker.getInstance(this).reportDevice();//安装统计
		//******* gocpa 代码接入 end   *******

        currentActivity = this;

        // Valvinex.onCreate creates the handler that init, login and pay post to, so Unity must not
        // call those before this runs.
        Valvinex.Instance().onCreate(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Valvinex also passes every result on to Facebook, Google and MyCard, not only its own
        // login and pay request codes.
        Valvinex.Instance().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {

    	// Valvinex teardown runs while the activity is still intact, before super.onDestroy.
    	Valvinex.Instance().onDestroy(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        Valvinex.Instance().onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        Valvinex.Instance().onResume(this);
    }
	    
    /**
     * SDK初始化
     */
    public void init(String objectName, String skusInfo) {

    	Log.d("Unity", objectName + ", " + skusInfo);
        // Set before Valvinex.init so that all later callbacks target the new object name.
        this.unityObject = objectName;
        ArrayList<String> skulist = new ArrayList<String>();
    	// Skipped for an empty string because "".split(",") returns one empty element, which would
    	// become a blank sku.
    	if(!skusInfo.isEmpty()){
        	// "gem1,gem2" gives [gem1, gem2]; parts are not trimmed, so "gem1, gem2" keeps the
        	// leading space in " gem2".
        	String[] arr = skusInfo.split(",");
        	for(int i = 0; i < arr.length; i++){
        		skulist.add(arr[i]);
        	}
        }

         Valvinex.Instance().init(this, skulist, new ValvinexListener() {
			
			@Override
			public void onPaySuccess(String order, String sku) {
				// Payload is "order,sku", joined without escaping.
				UnityPlayer.UnitySendMessage(unityObject, "paySuccessCB", order + "," + sku);
				
			}
			
			@Override
			public void onPayFail(String sku) {
				UnityPlayer.UnitySendMessage(unityObject, "payFailCB", sku);
				
			}
			
			@Override
			public void onLoginSuccess(long userid, String username, String token) {
				// Payload is "userid,username,token"; a comma inside any field shifts the fields
				// that follow it.
				UnityPlayer.UnitySendMessage(unityObject, "loginSuccessCB", userid + "," + username+ "," + token);
				
			}
			
			@Override
			public void onLoginFail() {
				
				Log.d("Unity", "login fail " + unityObject);
				// Failure carries an empty payload string.
				UnityPlayer.UnitySendMessage(unityObject, "loginFailCB", "");
			}
			
			@Override
			public void onGoogleInventory(String order, String sku) {
				
				UnityPlayer.UnitySendMessage(unityObject, "googleInventoryCB", order + "," + sku);
				
			}
		});
    }

   public void login() {
	   Log.d("Unity", "login2");
        Valvinex.Instance().login(this);
    }
    
   public void logout() {
        Valvinex.Instance().logout(this);
    }
	
   public void pay(String sku, String gameRoleId, String serverId, String cparam) {
    	Valvinex.Instance().pay(this, sku, gameRoleId, serverId, cparam);
    }
   
   public void openUserCenter(Activity activity) {
	   Valvinex.Instance().openUserCenter(this);
   }
   
   // google api
   public void unlockGoogleAchievement(String achievementId) {
	   Valvinex.Instance().unlockAchievement(achievementId);
   }
   public void updateScoreOnGoogleLeaderboard(String leaderboardId, int score) {
	   Valvinex.Instance().updateScoreOnLeaderboard(leaderboardId, score);
   }
   public void showGoogleAchievement() {
	   Valvinex.Instance().showGoogleAchievement();
   }
   public void showGoogleLeaderboard() {
	   Valvinex.Instance().showGoogleLeaderboard();
   }
   
   //gocpa event
   public void reportGocpaEvent(String eventName) {
	   // Posted to the UI thread; if the caller is already on it, the runnable runs at once.
	   runOnUiThread(new Runnable() {
		   public void run() {
			   GocpaTracker.getInstance(MainActivity.this).reportEvent(eventName);
		    }
	   });
   }
   public void reportGocpaPurchaseEvent(String event, float amount, String currency) {
	   runOnUiThread(new Runnable() {
		   public void run() {
			   GocpaTracker.getInstance(MainActivity.this).reportEvent(event, amount, currency);
		    }
	   });
   }
}
