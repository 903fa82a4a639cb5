package com.prirotor.yh01.sdk;

/**
 * Payload sent to Unity as JSON; code 1 means success, 0 failure.
 */
public class CommonLoginResult
{
	public String type = "";
	public int code = 0;
	public String sid = "";
	public String uid = "";
	
	public CommonLoginResult(String paramType,  int code,  String Sid, String Uid )
	{
		this.type = paramType;
		this.code = code;
		this.sid = Sid;
		this.uid = Uid;	
	}
}
