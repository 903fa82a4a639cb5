/* Stand-in for the channel sign-in and billing SDK (not served): the game's app settings for init. */
package com.prirotor.nsdk.bean;

public class NSAppInfo {
	public String appId;
	public String appKey;
	public String ext;
}
