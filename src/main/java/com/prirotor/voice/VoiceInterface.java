/*
 * Static JNI bindings for a native voice call engine. None of these methods has a Java body, so
 * any call fails unless the native library has already been loaded, which VoiceStub does in its
 * static initialiser.
 */
package com.prirotor.voice;

public class VoiceInterface {
	//初始化引擎
	public native static void initVoe();
	//结束引擎
	public native static void uninitVoe();
	
	
	/**
	 * Hands a pointer-sized value to the native engine; it arrives through
	 * VoiceStub.setEventCallBackPtr.
	 */
	public native static void setEventCallBack(long pDi);	
	
	//创建通话
	public native static int createCall(String id,int codecType,int loudSpeakerStatus);
	
	//结束通话
	public native static void releaseCall();
	
	//设置接收的声音增益
	public native static void setInVolScaling(int scaling);
	//设置发送的声音增益
	public native static void setOutVolScaling(int scaling);
	
	//设置静音
	public native static void setMute(int status);
	//设置耳聋
	public native static void setDeaf(int status);

	//设置HeadsetStatus
	public native static void setHeadsetStatus(int status);
	//设置外放LoudSpeakerStatus
	public native static void	setLoudSpeakerStatus(int status);
	
	//录音
	public native static void	startRecord(String fileName,int direct);
	public native static void	stopRecord();
}
