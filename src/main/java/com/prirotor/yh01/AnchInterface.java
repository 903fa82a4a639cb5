/*
 * JNI binding whose body lives in the native library "anch", which YApplication loads before it
 * makes this call.
 */
package com.prirotor.yh01;

public class AnchInterface {
	public native static void initNativeCrashHandler();
}
