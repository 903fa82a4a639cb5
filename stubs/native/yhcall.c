/* Stand-in for the voice engine's native library (yhcall): only the natives of com.prirotor.voice.VoiceInterface.
   The engine's state lives in statics; no audio is captured or played. A new call hands a new
   org.webrtc.voiceengine.AudioDeviceAndroid to YHHeadsetManager, and ending it hands null. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int initialised = 0;
static char *call_id = NULL;
static int codec = 0;
static int mute = 0;
static int deaf = 0;
static int in_vol_scaling = 0;
static int out_vol_scaling = 0;
static int headset_status = 0;
static int loudspeaker_status = 0;
static jlong event_callback = 0;
static FILE *record_file = NULL;

/* Calls YHHeadsetManager.sharedManager().setAudioDevice(device). Returns 0, or -1 with a Java exception pending. */
static int set_audio_device(JNIEnv *env, jobject device)
{
	jclass mgr_cls = (*env)->FindClass(env, "org/webrtc/voiceengine/YHHeadsetManager");
	if (mgr_cls == NULL)
		return -1;
	jmethodID shared = (*env)->GetStaticMethodID(env, mgr_cls, "sharedManager", "()Lorg/webrtc/voiceengine/YHHeadsetManager;");
	if (shared == NULL)
		return -1;
	jmethodID set_dev = (*env)->GetMethodID(env, mgr_cls, "setAudioDevice", "(Lorg/webrtc/voiceengine/AudioDeviceAndroid;)V");
	if (set_dev == NULL)
		return -1;
	jobject mgr = (*env)->CallStaticObjectMethod(env, mgr_cls, shared);
	if ((*env)->ExceptionCheck(env))
		return -1;
	(*env)->CallVoidMethod(env, mgr, set_dev, device);
	if ((*env)->ExceptionCheck(env))
		return -1;
	return 0;
}

static void end_call(JNIEnv *env)
{
	if (call_id == NULL)
		return;
	free(call_id);
	call_id = NULL;
	set_audio_device(env, NULL);
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_initVoe(JNIEnv *env, jclass cls)
{
	initialised = 1;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_uninitVoe(JNIEnv *env, jclass cls)
{
	end_call(env);
	initialised = 0;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setEventCallBack(JNIEnv *env, jclass cls, jlong pDi)
{
	event_callback = pDi;
}

JNIEXPORT jint JNICALL Java_com_prirotor_voice_VoiceInterface_createCall(JNIEnv *env, jclass cls, jstring id, jint codecType, jint loudSpeakerStatus)
{
	if (!initialised || id == NULL)
		return -1;
	const char *chars = (*env)->GetStringUTFChars(env, id, NULL);
	if (chars == NULL)
		return -1;
	if (chars[0] == '\0') {
		(*env)->ReleaseStringUTFChars(env, id, chars);
		return -1;
	}
	if (call_id != NULL)
		free(call_id);
	call_id = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, id, chars);
	codec = codecType;
	loudspeaker_status = loudSpeakerStatus;

	/* A failure here leaves its Java exception pending, so the caller sees it, and the call is not kept. */
	jclass dev_cls = (*env)->FindClass(env, "org/webrtc/voiceengine/AudioDeviceAndroid");
	jmethodID ctor = dev_cls == NULL ? NULL : (*env)->GetMethodID(env, dev_cls, "<init>", "()V");
	jobject device = ctor == NULL ? NULL : (*env)->NewObject(env, dev_cls, ctor);
	if (device == NULL || set_audio_device(env, device) != 0) {
		free(call_id);
		call_id = NULL;
		return -1;
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_releaseCall(JNIEnv *env, jclass cls)
{
	end_call(env);
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setInVolScaling(JNIEnv *env, jclass cls, jint scaling)
{
	in_vol_scaling = scaling;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setOutVolScaling(JNIEnv *env, jclass cls, jint scaling)
{
	out_vol_scaling = scaling;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setMute(JNIEnv *env, jclass cls, jint status)
{
	mute = status;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setDeaf(JNIEnv *env, jclass cls, jint status)
{
	deaf = status;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setHeadsetStatus(JNIEnv *env, jclass cls, jint status)
{
	headset_status = status;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_setLoudSpeakerStatus(JNIEnv *env, jclass cls, jint status)
{
	loudspeaker_status = status;
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_startRecord(JNIEnv *env, jclass cls, jstring fileName, jint direct)
{
	if (fileName == NULL)
		return;
	const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
	if (path == NULL)
		return;
	if (record_file != NULL)
		fclose(record_file);
	record_file = fopen(path, "w");
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	if (record_file == NULL)
		return;
	fprintf(record_file, "record call=%s direct=%d\n", call_id != NULL ? call_id : "", (int)direct);
	fflush(record_file);
}

JNIEXPORT void JNICALL Java_com_prirotor_voice_VoiceInterface_stopRecord(JNIEnv *env, jclass cls)
{
	if (record_file == NULL)
		return;
	fprintf(record_file, "stop call=%s mute=%d deaf=%d in=%d out=%d headset=%d loudspeaker=%d\n",
		call_id != NULL ? call_id : "", mute, deaf, in_vol_scaling, out_vol_scaling, headset_status, loudspeaker_status);
	fclose(record_file);
	record_file = NULL;
}
