/*
 * Checks the YHeadset and YPhoneUtils helpers from inside a launched MainActivity. Headset events
 * are sent as broadcasts and must reach the Unity object named in YHeadset.init as
 * OnHeadsetStateChanged messages. Device facts are shaped through Robolectric shadows before
 * clonePhoneInfos runs, and only then are they read through the getters. The private file helpers
 * are tested as one round trip.
 */
package com.prirotor.yh01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;
import com.valvinex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelpersTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// UnityPlayer.messages is static, so it is emptied for each test.
		UnityPlayer.messages.clear();
	}

	@Test
	public void headsetPlugIsSentToTheWatchingObject() {
		// Between init and uninit each plug state is forwarded as OnHeadsetStateChanged(state);
		// the plug after uninit must add no third message.
		YHeadset.init("HeadsetWatcher");
		plug(1);
		plug(0);
		YHeadset.uninit();
		plug(1);
		assertEquals(Arrays.asList("HeadsetWatcher.OnHeadsetStateChanged(1)", "HeadsetWatcher.OnHeadsetStateChanged(0)"),
				UnityPlayer.messages);
	}

	@Test
	public void phoneInfosGiveTheDeviceFacts() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected mobile network with the LTE subtype, which getNetworkType reports
		// as "lte".
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		// ShadowStatFs uses 4096-byte blocks. The sizes come out in MB from the block count and
		// the available blocks: 262144 × 4096 = 1024 MB in total, 25600 × 4096 = 100 MB free. The
		// free-block count (30000) is not what is used.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 30000, 25600);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 60000, 51200);
		// The network and storage shadows are set first, then clonePhoneInfos reads them, and the
		// getters are checked after that.
		YPhoneUtils.clonePhoneInfos();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, YPhoneUtils.getScreenWidth());
		assertEquals(dm.heightPixels, YPhoneUtils.getScreenHeight());
		assertEquals(dm.densityDpi, YPhoneUtils.getScreenDPI());
		assertEquals("1.0", YPhoneUtils.getVersionName());
		assertEquals("1", YPhoneUtils.getVersionCode());
		assertEquals("com.ss.xyjhtw.gp", YPhoneUtils.getBundleId());
		assertEquals("lte", YPhoneUtils.getNetworkType());
		// Total memory is checked only where /proc/meminfo exists on the host running the test.
		assertTrue(!new File("/proc/meminfo").exists() || YPhoneUtils.getTotalMemSize() > 0);
		// For external storage the same sums give 524288 blocks = 2048 MB in total and 51200 = 200
		// MB free.
		assertEquals(1024, YPhoneUtils.getInternalStorageTotalSize());
		assertEquals(100, YPhoneUtils.getInternalStorageFreeSize());
		assertEquals(2048, YPhoneUtils.getExternalStorageTotalSize());
		assertEquals(200, YPhoneUtils.getExternalStorageFreeSize());

		// With no active network the test calls clonePhoneInfos again before it reads the type,
		// and the type is "none".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		YPhoneUtils.clonePhoneInfos();
		assertEquals("none", YPhoneUtils.getNetworkType());
	}

	@Test
	public void privateFilesRoundTrip() {
		// isFileExists takes a full path, while readFile and writeFile take a name inside the
		// app's private files directory; getFileStreamPath links the two.
		String path = activity.getFileStreamPath("save.dat").getPath();
		assertEquals(0, YPhoneUtils.isFileExists(path));
		// A missing file reads as "" and reports 0 from isFileExists; a successful write returns
		// 0.
		assertEquals("", YPhoneUtils.readFile("save.dat"));
		assertEquals(0, YPhoneUtils.writeFile("save.dat", "level=3"));
		assertEquals(1, YPhoneUtils.isFileExists(path));
		assertEquals("level=3", YPhoneUtils.readFile("save.dat"));
	}

	private void plug(int state) {
		activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// The receiver runs only when the main looper is idled, so it must have run before the
		// next plug or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
