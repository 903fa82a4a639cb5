/* Stand-in for the channel sign-in and billing SDK (not served): the answer to a login. */
package com.prirotor.nsdk.bean;

public class NSLoginResult {
	public String sid;
	public String uid;
	public String msg;
}
