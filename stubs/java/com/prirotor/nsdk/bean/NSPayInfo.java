/* Stand-in for the channel sign-in and billing SDK (not served): what a pay call buys. */
package com.prirotor.nsdk.bean;

public class NSPayInfo {
	public String gameName;
	public String productId;
	public String productName;
	public String productDesc;
	public int price;
	public int ratio;
	public int buyNum;
	public int coinNum;
	public int serverId;
	public String uid;
	public String roleId;
	public String roleName;
	public int roleLevel;
	public String privateField;
}
