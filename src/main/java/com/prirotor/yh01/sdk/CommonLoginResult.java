/*
 * Carries one SDK outcome, namely a type tag, result code, session id and user id, which
 * PriroTorSDK serializes to JSON for Unity.
 */
package com.prirotor.yh01.sdk;

public class CommonLoginResult
{
	public String type = "";
	public int code = 0;
	public String sid = "";
	public String uid = "";
	
	public CommonLoginResult(String type,  int code,  String sid, String uid )
	{
		this.type = type;
		this.code = code;
		this.sid = sid;
		this.uid = uid;	
	}
}
