/* Stand-in for the native crash handler library (anch): only AnchInterface.initNativeCrashHandler, which YApplication calls.
   It records that the handler was installed; it installs no signal handler, since the JVM owns the signals. */
#include <jni.h>

static int handler_installed = 0;

JNIEXPORT void JNICALL Java_com_prirotor_yh01_AnchInterface_initNativeCrashHandler(JNIEnv *env, jclass cls)
{
	handler_installed = 1;
}
