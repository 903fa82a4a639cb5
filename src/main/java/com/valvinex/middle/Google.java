/*
 * Wraps Google sign-in, Play Games achievements and leaderboards, and in-app billing through
 * IabHelper, all in one shared instance tied to a host activity. setActivity must run before init,
 * which builds and connects both API clients and starts billing setup. The sign-in and purchase
 * flows start activities whose results the host must forward to onActivityResult, which routes
 * them by request code to the pending login callback or to the billing helper. The host's
 * onResume, onPause and onDestroy calls reconnect, disconnect and dispose. Both price queries
 * convert micros to whole currency units before handing SkuDetails to their callbacks.
 */
package com.valvinex.middle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.pay.IabHelper;
import com.google.pay.IabResult;
import com.google.pay.Inventory;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.valvinex.common.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Google {
	private Activity activity = null;
	private GoogleApiClient authApiClient;
	private GoogleApiClient gameApiClient;
	/**
	 * These request codes tell results apart in onActivityResult; results carrying the games code
	 * have no branch there and are ignored.
	 */
	private static final int REQUEST_CODE_GAMES = 5001;
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_CODE_PAY = 10001;
	private IabHelper helper;
	/**
	 * Created eagerly and returned by Instance(), so every caller shares the same activity, API
	 * clients and billing helper.
	 */
	private static Google google = new Google();
	/**
	 * The pending login callback: login sets it, and it is cleared after reporting once, either in
	 * onActivityResult or in the sign-in client's connection-failure listener.
	 */
	private OnLoginCallBack onLoginCallBack;
	public static Google Instance(){
		return google;
	}	
	
	/**
	 * Every method that builds clients or launches UI reads this activity, so set it before
	 * calling init, login, pay or any show method.
	 */
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	/***
	 *#1.请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）
	#2.请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）
	#3.请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）
	#4.请检查谷歌账号是否是测试账号（去谷歌后台查看）
	#5.请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）
	#6.请检查APK签名是否与提交给谷歌的APK相同
	#7.请检查APK VersionCode是否与提交给谷歌的APK相同
	#8.请检查是否在谷歌后台正确配置了商品
	 */
	public void init(final OnInitCallBack onInitCallBack){

		try {

			// Uses the default sign-in configuration plus the email scope.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
			authApiClient = new GoogleApiClient.Builder(activity)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {
							Log.d(Constants.TAG, "Google::ConnectionFailCb " + connectionResult.getErrorMessage());
							// If the sign-in client fails to connect, this is reported as a failed
							// login to whoever is waiting, and the callback is then cleared so it
							// fires only once.
							onLoginCallBack.onLoginCallBack(false,null,null,null,null);
							onLoginCallBack = null;
						}
					})
					.build();


			Games.GamesOptions gamesOptions = Games.GamesOptions.builder()
					.setShowConnectingPopup(true)
					.build();
			gameApiClient = new GoogleApiClient.Builder(activity)
					.addApi(Games.API , gamesOptions )
					.addScope(Games.SCOPE_GAMES)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnectionSuspended(int i) {
							Log.d(Constants.TAG, "gameApiClient Suspended");
						}

						@Override
						public void onConnected(Bundle bundle) {
							Log.d(Constants.TAG, "gameApiClient connected");
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {
							Log.d(Constants.TAG, "gameApiClient connect fail " + connectionResult.getErrorMessage());
						}
					})
					.build();
			// Both connects are asynchronous; the achievement and leaderboard methods do nothing
			// until gameApiClient reports that it is connected.
			authApiClient.connect();
			gameApiClient.connect();
			helper = new IabHelper(activity, "");
			helper.enableDebugLogging(false);
			// onInitCallBack reports only the outcome of billing setup; the state of the sign-in
			// and games connections is not part of it.
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if(result.isSuccess()){
						Log.d(Constants.TAG,"谷歌初始化成功");
						onInitCallBack.onInitCallBack(true);
					}else{
						Log.d(Constants.TAG,"谷歌支付系统初始化失败，请检查如下情况：");
						printHelp();
						onInitCallBack.onInitCallBack(false);
					}
				}
			});
		}catch(Exception e){
			// If setup throws, onInitCallBack is not called at all; only the checklist and stack
			// trace are logged.
			Log.d(Constants.TAG,"谷歌支付系统初始化失败，请检查如下情况：");
			printHelp();
			e.printStackTrace();
		}


	}
	
	/**
	 * The sign-in result comes back later through onActivityResult with RC_SIGN_IN, which fires
	 * and clears the stored callback.
	 */
	public void login(final OnLoginCallBack onLoginCallBack){
		this.onLoginCallBack = onLoginCallBack;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(authApiClient);
		activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}
	
	public void logout(){
		if(authApiClient.isConnected()){
			// The sign-out result is ignored; if the sign-in client is not connected, no sign-out
			// is attempted.
			Auth.GoogleSignInApi.signOut(authApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {

				}
			});
		}
	}
	
	
	public void unlockAchievement(String achievementId){
		// Silently does nothing while the games client is disconnected, for example between
		// onPause and onResume.
		if(gameApiClient.isConnected()){
			Games.Achievements.unlock(gameApiClient , achievementId);
		}
	}
	
	public void incrementAchievement(String achievementId , int amount){
		if(gameApiClient.isConnected()){
			// Advances an incremental achievement by the given number of steps.
			Games.Achievements.increment(gameApiClient , achievementId , amount);
		}
	}
	
	public void showAchievement(){
		if(gameApiClient.isConnected()){
			// Launched with REQUEST_CODE_GAMES, which onActivityResult does not handle, so closing
			// this screen triggers nothing here.
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameApiClient) , REQUEST_CODE_GAMES);
		}
	}
	
	public void updateScoreOnLeaderboard(String leaderboardId , int score){
		if(gameApiClient.isConnected()){
			Games.Leaderboards.submitScore(gameApiClient, leaderboardId , score);
		}
	}

	public void showLeaderboard(){
		if(gameApiClient.isConnected()){
			activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameApiClient) , REQUEST_CODE_GAMES);
		}
	}
	
	/**
	 * Reconnects only when the client is neither connected nor connecting, so repeated resumes do
	 * not start overlapping connects; the null check covers resume before init.
	 */
	public void onResume(){
		if(gameApiClient != null){
			if ( !gameApiClient.isConnected() &&  !gameApiClient.isConnecting() ) {
				gameApiClient.connect();
			}
		}
	}
		 
	/**
	 * Disconnects while paused; onResume reconnects it.
	 */
	public void onPause() {
		if(gameApiClient != null ){
			if(gameApiClient.isConnected()){
				gameApiClient.disconnect();
			}	 
		}
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if ( requestCode == RC_SIGN_IN ) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			Log.d(Constants.TAG , "Google::onActivityResult sign in, " + result.getStatus().getStatusMessage());
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				// A missing display name or photo becomes an empty string, and for the photo only
				// the URL's path part is passed; extra is always empty.
				onLoginCallBack.onLoginCallBack(true,acct.getId(),acct.getDisplayName()==null?"":acct.getDisplayName(),acct.getPhotoUrl()==null?"":acct.getPhotoUrl().getPath(),"");
				onLoginCallBack = null;

				// After a successful sign-in, the games client is also connected if the activity
				// returned RESULT_OK and the client is not already connected or connecting.
				if ( resultCode == Activity.RESULT_OK &&  !gameApiClient.isConnected() &&  !gameApiClient.isConnecting() ) {
					gameApiClient.connect();
				}
			} else {
				onLoginCallBack.onLoginCallBack(false,null,null,null,null);
				onLoginCallBack = null;
			}
		}else if( requestCode == REQUEST_CODE_PAY ) {
			// Purchase results go to the helper, which invokes the listener given to
			// launchPurchaseFlow or launchSubscriptionPurchaseFlow.
			helper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reports only the requested SKUs that have details, and keeps purchases parallel to details,
	 * with null where the SKU is not owned. For skuList [a, b, c], where a has details and a
	 * purchase, b has no details and c has details only, the result is details [a, c] and
	 * purchases [pa, null].
	 */
	public void queryInventoryAsync(final List<String> skuList , final OnQueryInventoryCallBack onQueryInventoryCallBack){
		Log.d(Constants.TAG, "Google::queryInventoryAsync 查询用户具有的商品信息");
		try {
			helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					ArrayList<SkuDetails> details = new ArrayList<>();
					ArrayList<Purchase> purchases = new ArrayList<>();
					if (!result.isFailure()) {
						for (String sku : skuList) {
							if (inventory.hasDetails(sku)) {
								SkuDetails detail = inventory.getSkuDetails(sku);
								// Converts micros to units and stores the result back as a string,
								// so 990000 becomes 0.99; dividing by a power of ten always ends,
								// so BigDecimal.divide cannot throw here.
								detail.setPriceAmountMicros(new BigDecimal(detail.getPriceAmountMicros()).divide(new BigDecimal(1000000))+"");
								details.add(detail);
								if (inventory.hasPurchase(sku)) {
									Purchase purchase = inventory.getPurchase(sku);
									purchases.add(purchase);
									// Only SKUs that are owned are logged.
									System.out.println(Constants.TAG + " Google::queryInventoryAsync：" + detail.toString());
								} else {
									purchases.add(null);
								}
							}
						}
						onQueryInventoryCallBack.onQueryInventoryCallBack(true, details, purchases);
					}else{
						System.out.println(Constants.TAG + " Google::queryInventoryAsync, fail, 原因:"+result.getMessage());
						// On failure both lists are passed empty.
						onQueryInventoryCallBack.onQueryInventoryCallBack(false, details, purchases);
					}
				}
			});
		}catch(Exception e){
			printHelp();
			e.printStackTrace();
		}

	}

	public void querySkus(ArrayList<String> skus, final OnQuerySkusDetailsCallBack onQuerySkusDetailsCallBack){
		try {
			Log.d(Constants.TAG, "querySkus");
			// The "inapp" type queries one-time products, not subscriptions.
			helper.querySkuDetailsAsync(skus, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {
				@Override
				public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
					if (!result.isFailure()) {
						ArrayList<SkuDetails> details = new ArrayList<>();
						for(SkuDetails skuDetail : skuDetails) {
							// The same micros conversion: 1000000 becomes 1 and 4990000 becomes
							// 4.99, and the string form replaces the original micros value.
							BigDecimal price = new BigDecimal(skuDetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));
							System.out.println(Constants.TAG + " sku:" + skuDetail.toString());
							skuDetail.setPriceAmountMicros(price.toString());
							details.add(skuDetail);
						}
						onQuerySkusDetailsCallBack.onQuerySkusDetailsCallBack(true,details);
					} else {
						if(onQuerySkusDetailsCallBack != null)
							onQuerySkusDetailsCallBack.onQuerySkusDetailsCallBack(false,new ArrayList<SkuDetails>());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(Constants.TAG, "获取谷歌后台配置的商品列表失败");
			printHelp();
		}
	}

	/**
	 * extraData is sent as the developer payload. The callback fires on failure, or on success
	 * only when the returned purchase has the requested SKU; on success the payload is read back
	 * from the purchase.
	 */
	public void pay(final String sku, final OnPayCallBack onPayCallBack , final String extraData){
		try {
			Log.d(Constants.TAG, "Google::pay");
			helper.launchPurchaseFlow(activity, sku, REQUEST_CODE_PAY, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(
						IabResult result, Purchase purchase) {
					if (result.isFailure()) {
						// On failure the caller's extraData is echoed back, with all other
						// purchase fields empty.
						onPayCallBack.onPayCallBack(false, sku, "", "", "", "", extraData);
					} else if (purchase.getSku().equals(sku)) {
						onPayCallBack.onPayCallBack(true, sku,
								purchase.getItemType(),
								purchase.getOrderId(),
								purchase.getSignature(),
								purchase.getOriginalJson(),
								purchase.getDeveloperPayload());
					}
				}
			} , extraData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(Constants.TAG, "启动谷歌支付失败");
			printHelp();
		}
	}

	/**
	 * Launches the subscription flow without a developer payload, so the failure callback returns
	 * an empty payload.
	 */
	public void paysubscribe(final String sku , final OnPayCallBack onPayCallBack) {
		try {
			Log.d(Constants.TAG, "Google::pay");
			helper.launchSubscriptionPurchaseFlow(activity, sku, REQUEST_CODE_PAY, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					if (result.isFailure()) {
						// The failure reason is logged before the failure is reported.
						Log.d(Constants.TAG, result.getMessage());
						onPayCallBack.onPayCallBack(false, sku, "", "", "", "", "");
					} else if (purchase.getSku().equals(sku)) {
						onPayCallBack.onPayCallBack(true, sku, purchase.getItemType(), purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson(), purchase.getDeveloperPayload());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(Constants.TAG, "启动谷歌支付失败");
			printHelp();
		}
	}

	public void consume(final String sku , String itemType, String signature, String purchaseOriginalData ,final OnConsumeCallBack onConsumeCallBack) {
		try {
			// Rebuilds the purchase from the item type, original JSON and signature that the pay
			// callback delivered. If the JSON does not parse, the JSONException is caught and
			// onConsumeCallBack is never called.
			Purchase purchase = new Purchase(itemType, purchaseOriginalData, signature);
			helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase,
											  IabResult result) {
					if(result.isSuccess()){
						Log.d(Constants.TAG," 商品在谷歌消费成功");
						// Reports the SKU the caller passed in, not one read from the consumed
						// purchase.
						onConsumeCallBack.onConsumeCallBack(true,sku);
					}else{
						Log.d(Constants.TAG," 商品在谷歌消费失败，原因："+result.getMessage());
						onConsumeCallBack.onConsumeCallBack(false,sku);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disposes the billing helper and nulls it, so init must run again before any billing method
	 * is used.
	 */
	public void onDestroy() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}

		if ( gameApiClient != null && gameApiClient.isConnected() ) {
			gameApiClient.disconnect();
		}
    }


	/**
	 * Logs the same eight-point checklist as the comment above init, covering the device, the
	 * account, the test setup, the signing, the version code and the product configuration.
	 */
	private void printHelp(){
		Log.d(Constants.TAG,"请检查如下情况：");
		Log.d(Constants.TAG,"1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
		Log.d(Constants.TAG,"2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
		Log.d(Constants.TAG,"3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
		Log.d(Constants.TAG,"4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
		Log.d(Constants.TAG,"5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
		Log.d(Constants.TAG,"6. 请检查APK签名是否与提交给谷歌的APK相同");
		Log.d(Constants.TAG,"7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
		Log.d(Constants.TAG,"8. 请检查是否在谷歌后台正确配置了商品");
	}

	/***
	 * 谷歌登录回调
	 *
	 */
	public interface OnLoginCallBack{
		/***
		 * 谷歌登录回调
		 * @param succ 成功或失败
		 * @param uid 玩家id
		 * @param loginDisplayName 玩家昵称
		 * @param photoUrlPath 玩家头像地址路径
		 * @param extra 额外
		 */
		void onLoginCallBack(boolean succ , String uid , String loginDisplayName , String photoUrlPath , String extra);
	}

	/***
	 * 谷歌初始化回调
	 *
	 */
	public interface OnInitCallBack{
		/***
		 * 谷歌初始化回调
		 * @param succ
		 */
		void onInitCallBack(boolean succ);
	}

	/**
	 * 谷歌查询用户所购买商品回调
	 *
	 */
	public interface OnQueryInventoryCallBack {
		/**
		 * 谷歌查询用户所购买商品回调
		 * @param succ 成功或失败
		 * @param skuDetails 商品详情
		 * @param purchases 购买记录
		 */
		void onQueryInventoryCallBack(boolean succ , List<SkuDetails> skuDetails , List<Purchase> purchases);
	}

	/***
	 * 谷歌查询商品列表回调
	 *
	 */
	public interface OnQuerySkusDetailsCallBack{
		/***
		 * 谷歌查询商品列表回调
		 * @param succ 成功或失败
		 * @param skuDetails 商品列表
		 */
		void onQuerySkusDetailsCallBack(boolean succ , List<SkuDetails> skuDetails);
	}

	/**
	 * 谷歌支付回调
	 *
	 */
	public interface OnPayCallBack{
		/***
		 * 谷歌支付回调
		 * @param succ 成功或失败
		 * @param sku 商品id
		 * @param itemType 商品type
		 * @param orderId 订单id
		 * @param signature 签名
		 * @param originalJson 原始数据
		 * @param developerPayload 透传参数
		 */
		void onPayCallBack(boolean succ , String sku , String itemType , String orderId , String signature , String originalJson , String developerPayload);
	}

	/**
	 * Receives the outcome of consume together with the SKU that was passed to it.
	 */
	public interface OnConsumeCallBack{
		/***
		 * 消耗回调
		 * @param succ 成功或失败
		 * @param sku 商品id
		 */
		void onConsumeCallBack(boolean succ, String sku);
	}
}
