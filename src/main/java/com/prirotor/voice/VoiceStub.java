/*
 * Static facade over VoiceInterface: nearly every method passes its arguments unchanged to the
 * matching native call. The exceptions are headset monitoring, which goes to YHHeadsetManager, and
 * the device-model helper, which is plain Java. Touching this class loads the native library, so
 * it must be used before any VoiceInterface method runs.
 */
package com.prirotor.voice;

import android.os.Build;

import org.webrtc.voiceengine.YHHeadsetManager;

public class VoiceStub {
	static {		
		// Runs once, on first use of the class; if the library cannot be loaded, class
		// initialisation fails and none of these methods can be used.
		System.loadLibrary("yhcall");
	}

	/* 初始化 */
	public static void initVoe() {
		VoiceInterface.initVoe();
	}
	/* 监听初始化 */
	public static void setEventCallBackPtr (long pDi) {
		VoiceInterface.setEventCallBack(pDi);		
	}

	/* 反初始化 */
	public static void unitVoe() {
		VoiceInterface.uninitVoe();
	}

	/* 结束通话 */
	public static void releaseCall() {
		VoiceInterface.releaseCall();
	}

	/* 开始通话 */
	public static int createCall(String id, int codecType , int loudSpeakerStatus) {
		return VoiceInterface.createCall(id, codecType, loudSpeakerStatus);
	}
		
	//开始录音
	public static void startRecord(String fileName,int  direct) {
		VoiceInterface.startRecord(fileName,direct);
	}
	
	//结束录音
	public static void stopRecord() {
		VoiceInterface.stopRecord();
	}

	/* 开始监听耳机 */
	public static void startHSMonitor() {
		// Asks the shared headset manager to report the current headset state now, instead of
		// waiting for the next plug event.
		YHHeadsetManager headsetManager = YHHeadsetManager.sharedManager();
		headsetManager.triggerHeadsetStatus();				
	}
	
	public static void setIncomingVolumnScaling(int scaling) {
		VoiceInterface.setInVolScaling(scaling);
	}
	
	public static void setOutgoingVolumnScaling(int scaling) {
		VoiceInterface.setOutVolScaling(scaling);
	}
	
	public static void SetMute(int status)
	{
		VoiceInterface.setMute(status);
	}
	
	public static void setDeaf(int status)
	{
		VoiceInterface.setDeaf(status);
	}
	
	public static void setLoudSpeakerStatus(int status)
	{
		VoiceInterface.setLoudSpeakerStatus(status);
	}
	
	public static String getDeviceModel(){
		// Turns spaces and tabs into hyphens so the result is a single token; for example, brand
		// "Acme" and model "X 1" give "Acme-X-1".
		return (Build.BRAND + '-' + Build.MODEL).replace(' ', '-').replace('\t', '-');
	}
}
