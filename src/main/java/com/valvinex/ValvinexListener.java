package com.valvinex;

/**
 * Every method is called from Valvinex's handler, on the thread that created it.
 */
public interface ValvinexListener {
	
	void onLoginSuccess(long userid, String username, String token);
	void onLoginFail();
	void onGoogleInventory(String order, String sku);
	void onPaySuccess(String order, String sku);
	void onPayFail(String sku);
}
