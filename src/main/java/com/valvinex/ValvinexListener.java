package com.valvinex;

/**
 * Every method is called from Valvinex's handler, on the thread that created it.
 */
public interface ValvinexListener {
	
	void onLoginSuccess(long userid, String username, String token);
	void onLoginFail();
	void onGoogleInventory(String Order, String sku);
	void onPaySuccess(String Order, String sku);
	void onPayFail(String sku);
}
