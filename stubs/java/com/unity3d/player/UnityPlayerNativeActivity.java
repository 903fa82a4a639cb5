/* Stand-in for the Unity engine's native host activity (not served): same as UnityPlayerActivity. */
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
