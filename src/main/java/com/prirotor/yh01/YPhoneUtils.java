/*
 * Collects device, network, storage and app details for Unity in two stages. clonePhoneInfos fills
 * the static fields, and the public getters then return those cached values, so they give null or
 * zero until it has run. Free memory is the exception: it is read again on every getFreeMemSize
 * call. The phone model, OS release and manufacturer are read straight from Build. Each collector
 * catches its own failures and falls back to a default, so one failing source does not stop the
 * rest. Small helpers also write, test and read files.
 */
package com.prirotor.yh01;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YPhoneUtils {

	private static String _networkType;
	private static String _imei;
	private static String _mcc;
	private static String _mnc;
	private static String _macAddress;
	private static String _ipAddress;
	private static int _width;
	private static int _height;
	private static int _dpi;
	private static String _versionName;
	private static String _versionCode;
	private static int _cpuCores;
	/**
	 * In MHz: the kHz value from cpuinfo_max_freq divided by 1000.
	 */
	private static int _cpuFreq;
	private static String _cpuModel;
	/**
	 * The memory and storage sizes below are in megabytes; each clone method divides bytes, or
	 * kilobytes for total memory, down to MB.
	 */
	private static int _freeMemSize;
	private static int _totalMemSize;
	private static int _internalStorageTotalSize;
	private static int _internalStorageFreeSize;
	private static int _externalStorageTotalSize;
	private static int _externalStorageFreeSize;
	private static String _bundleId;

	/**
	 * The collectors do not depend on one another, so their order does not matter. Most of them
	 * read from UnityPlayer.currentActivity; if it is null, their catch blocks leave the defaults.
	 * Free memory is not collected here.
	 */
	public static void clonePhoneInfos() {
		cloneTelephonyInfo();
		cloneNetworkType();
		cloneAddress();
		cloneScreenAttribute();

		clonePackageInfo();
		cloneCpuInfo();
		cloneMemInfo();
		cloneInternalStorageInfo();
		cloneExternalStorageInfo();
		cloneBundleId();
	}

	/**
	 * Falls back to "unknown" if the activity cannot be reached.
	 */
	private static void cloneBundleId() {
		try {
			_bundleId = UnityPlayer.currentActivity.getPackageName();
		} catch (Exception e) {
			_bundleId = "unknown";
		}
	}

	private static void cloneTelephonyInfo() {
		// Cleared first so a failed lookup leaves empty strings rather than values from an earlier
		// run.
		_imei = "";
		_mcc = "";
		_mnc = "";
		try {
			TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			_imei = tm.getDeviceId();
			String imsi = tm.getSubscriberId();
			// MCC is the first three digits of the IMSI and MNC the next two; for example,
			// "310260123456789" gives "310" and "26". A null or too-short IMSI throws, which
			// leaves MCC and MNC empty while an IMEI already read is kept.
			_mcc = imsi.substring(0, 3);
			_mnc = imsi.substring(3, 5);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the active connection to a short label. No active network gives "none" and Wi-Fi gives
	 * "wifi". Mobile subtypes get a radio name, for example LTE gives "lte" and UMTS gives
	 * "wcdma", and any other subtype gives "wwan". Other transports give "unknown", and a failed
	 * lookup gives "error".
	 */
	private static void cloneNetworkType() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) UnityPlayer.currentActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				_networkType = "none";
			} else {
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
						_networkType = "cdma";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						_networkType = "edge";
						break;

					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						_networkType = "evdo0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						_networkType = "evdoA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						_networkType = "evdoB";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						_networkType = "gprs";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						_networkType = "hsdpa";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						_networkType = "hsupa";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						_networkType = "lte";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						_networkType = "hrpd";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						_networkType = "wcdma";
						break;
					default:
						_networkType = "wwan";
						break;
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					_networkType = "wifi";
				} else {
					_networkType = "unknown";
				}
			}
		} catch (Exception e) {
			_networkType = "error";
		}
	}

	/**
	 * Formats the hardware address as uppercase hex pairs joined by hyphens, such as
	 * "00-1A-FF-...". Negative bytes get 256 added to reach their unsigned value, so byte -1
	 * becomes 255 and prints "FF". A null address gives an empty string.
	 */
	private static void setMacAddressByNI(NetworkInterface ni) {
		try {
			byte[] h = ni.getHardwareAddress();
			StringBuffer bx = new StringBuffer();
			if (h != null) {
				for (int i = 0; i < h.length; i++) {
					int intV = 0;
					if (h[i] >= 0) {
						intV = h[i];
					} else {
						intV = h[i] + 256;
					}
					bx.append(String.format("%02X", intV));
					if (i != h.length - 1) {
						bx.append("-");
					}
				}
			}
			_macAddress = bx.toString();
		} catch (Exception e) {

		}
	}

	/**
	 * Walks the interfaces in enumeration order and stops at the first non-loopback IPv4 address,
	 * taking that interface's MAC as well.
	 */
	private static void cloneAddressByNI() {
		_ipAddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				Enumeration<InetAddress> ipAddr = ni.getInetAddresses();
				while (ipAddr.hasMoreElements()) {
					InetAddress inetAddress = ipAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						_ipAddress = inetAddress.getHostAddress();
						setMacAddressByNI(ni);
						break;
					}
				}

				// The inner break only leaves the address loop; this check on the found address
				// ends the interface loop.
				if (_ipAddress.length() != 0)
					break;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Fallback used when the interface scan found no IPv4 address: it reads the IP and MAC from
	 * the Wi-Fi connection info. A failure leaves the empty values set by cloneAddress.
	 */
	private static void cloneAddressByWifi() {
		try {
			WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			_ipAddress = intIpToString(wifiInfo.getIpAddress());
			_macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {

		}
	}

	/**
	 * Both values are reset so that a MAC from an earlier call cannot survive when this run finds
	 * none.
	 */
	private static void cloneAddress() {
		_macAddress = "";
		_ipAddress = "";

		cloneAddressByNI();

		if (_ipAddress.length() == 0) {
			cloneAddressByWifi();
		}
	}

	/**
	 * Pixel size and density of the activity's display metrics; zeros mean the lookup failed.
	 */
	private static void cloneScreenAttribute() {
		_width = 0;
		_height = 0;
		_dpi = 0;
		try {
			DisplayMetrics dm = UnityPlayer.currentActivity.getResources()
					.getDisplayMetrics();
			_width = dm.widthPixels;
			_height = dm.heightPixels;
			_dpi = dm.densityDpi;
		} catch (Exception e) {

		}
	}

	/**
	 * versionCode is stored as a decimal string; both fields become empty strings if the package
	 * lookup throws.
	 */
	private static void clonePackageInfo() {
		try {
			PackageInfo packageInfo = UnityPlayer.currentActivity
					.getPackageManager().getPackageInfo(
							UnityPlayer.currentActivity
									.getApplicationContext().getPackageName(),
							0);
			_versionName = packageInfo.versionName;
			_versionCode = Integer.toString(packageInfo.versionCode);
		} catch (Exception e) {
			_versionName = "";
			_versionCode = "";
		}
	}

	/**
	 * Used by cloneCpuInfo to count the core directories under /sys/devices/system/cpu.
	 * Pattern.matches requires the whole name to match, so entries such as cpufreq or cpuidle are
	 * rejected.
	 */
	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Check if filename is "cpu", followed by a single digit number
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Fills three values in turn. The core count comes from the number of matching cpu directories
	 * and is 1 if the directory is missing or the listing fails. The maximum frequency comes from
	 * cpu0, and the model from the Hardware line of /proc/cpuinfo. Each part has its own try
	 * block, so one failure does not stop the next.
	 */
	private static void cloneCpuInfo() {
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			if (dir.exists()) {
				File[] files = dir.listFiles(new CpuFilter());
				// Return the number of cores (virtual CPU devices)
				_cpuCores = files.length;
			} else {
				_cpuCores = 1;
			}
		} catch (Exception e) {
			_cpuCores = 1;
		}

		String result = "";
		// The file is read through a cat subprocess, with stderr merged into stdout, and all
		// output lines are joined without separators.
		String[] args = { "/system/bin/cat",
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
		try {
			File file = new File(args[1]);
			if (file.exists()) {
				ProcessBuilder cmd = new ProcessBuilder(args);

				cmd.redirectErrorStream(true);
				Process process = cmd.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String tmp = null;
				while ((tmp = br.readLine()) != null) {
					if (tmp != null)
						result += tmp;
				}
				br.close();
				process.destroy();

				// Every non-digit is removed before parsing; for example, "1800000" in kHz becomes
				// 1800 MHz. Empty output gives 0. A number that cannot be parsed or overflows int
				// throws, and _cpuFreq keeps its earlier value.
				Pattern p = Pattern.compile("[^0-9]");
				Matcher m = p.matcher(result);

				result = m.replaceAll("").trim();

				if (result.equals("")) {
					_cpuFreq = 0;
				} else {
					_cpuFreq = Integer.parseInt(result.replaceAll(" ", "")
							.trim()) / 1000;
				}
			} else {
				_cpuFreq = 0;
			}
		} catch (Exception e) {

		}

		try {
			String[] args2 = { "/system/bin/cat", "/proc/cpuinfo" };
			// Set first so that a missing file or a missing Hardware line still gives "Unknown".
			_cpuModel = "Unknown";

			File file2 = new File(args2[1]);
			if (file2.exists()) {
				ProcessBuilder cmd2 = new ProcessBuilder(args2);

				cmd2.redirectErrorStream(true);
				Process process2 = cmd2.start();
				BufferedReader br2 = new BufferedReader(new InputStreamReader(
						process2.getInputStream()));
				String tmp2 = null;
				while ((tmp2 = br2.readLine()) != null) {
					// Takes the trimmed text after the first colon of the first line starting with
					// "Hardware", so "Hardware : XYZ" gives "XYZ", and then stops reading. If that
					// line has no colon after its first character, the model stays "Unknown".
					if (tmp2.startsWith("Hardware")) {
						int p2 = tmp2.indexOf(':');
						if (p2 > 0) {
							String m2 = tmp2.substring(p2 + 1);

							_cpuModel = m2.trim();
						}
						break;
					}
				}
				br2.close();
				process2.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first line of /proc/meminfo and parses the text between the first ':' and the
	 * first 'k' as kilobytes. For example, "MemTotal:  3882000 kB" gives 3882000 / 1024 = 3791 MB.
	 * Any parse failure leaves 0.
	 */
	private static void cloneMemInfo() {

		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0;

		BufferedReader br = null;
		_totalMemSize = 0;
		try {
			File file = new File(path);
			if (file.exists()) {
				br = new BufferedReader(new FileReader(path), 8);

				firstLine = br.readLine();
				if (firstLine != null) {
					int begin = firstLine.indexOf(':');
					int end = firstLine.indexOf('k');
					totalRam = Integer.parseInt(firstLine.substring(begin + 1,
							end).trim()) / 1024;
				}

				_totalMemSize = totalRam;
			}
		} catch (Exception e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Available memory from ActivityManager, with bytes divided by 1024 twice; for example,
	 * 2147483648 bytes gives 2048 MB. If the lookup fails it reports 500, not 0.
	 */
	private static void cloneFreeMemSize() {
		try {
			ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
					.getSystemService(Activity.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			_freeMemSize = (int) (mi.availMem / 1024 / 1024);
		} catch (Exception e) {
			Log.i("YH01", "Clone FreeMemSize,exception:" + e.getMessage());
			_freeMemSize = 500;
		}
		Log.i("YH01", "Clone FreeMemSize:" + _freeMemSize);
	}

	/**
	 * The data partition size is block size times block count, multiplied in long before the int
	 * cast. For example, 4096-byte blocks times 8,000,000 blocks is 32,768,000,000 bytes, which
	 * gives 31250 MB.
	 */
	private static void cloneInternalStorageInfo() {

		_internalStorageTotalSize = 0;
		_internalStorageFreeSize = 0;
		File path;
		long totalBlocks;
		long blockSize;
		long availableBlocks;
		try {
			path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			_internalStorageTotalSize = (int) (blockSize * totalBlocks / 1024 / 1024);
			availableBlocks = stat.getAvailableBlocks();
			_internalStorageFreeSize = (int) (blockSize * availableBlocks / 1024 / 1024);
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the values only when external storage is mounted. Otherwise, unlike the
	 * internal-storage fields, nothing is reset, so the fields keep earlier values, which are 0
	 * before any run.
	 */
	private static void cloneExternalStorageInfo() {

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long bSize = sf.getBlockSize();
				long bCount = sf.getBlockCount();
				long availBlocks = sf.getAvailableBlocks();

				_externalStorageTotalSize = (int) (bSize * bCount / 1024 / 1024);
				_externalStorageFreeSize = (int) (bSize * availBlocks / 1024 / 1024);
			}
		} catch (Exception e) {

		}
	}

	public static String getCpuModel() {
		return _cpuModel;
	}

	public static int getCpuCores() {
		return _cpuCores;
	}

	public static int getCpuFreq() {
		return _cpuFreq;
	}

	public static String getImei() {
		return _imei;
	}

	public static String getMCC() {
		return _mcc;
	}

	public static String getMNC() {
		return _mnc;
	}

	public static String getNetworkType() {
		return _networkType;
	}

	public static String getBundleId() {
		return _bundleId;
	}

	private static String intIpToString(int ipInt) {
		StringBuffer sb = new StringBuffer();
		sb.append(ipInt & 0xff);
		sb.append('.');
		sb.append((ipInt >> 8) & 0xff);
		sb.append('.');
		sb.append((ipInt >> 16) & 0xff);
		sb.append('.');
		// The shift sign-extends for addresses whose top byte is 128 or more, but the mask brings
		// the octet back into the range 0 to 255.
		sb.append(ipInt >> 24 & 0xff);
		return sb.toString();
	}

	public static String getIpAddress() {
		return _ipAddress;
	}

	public static String getMacAddress() {
		return _macAddress;
	}

	public static String getPhoneModel() {
		String s = "";
		try {
			s = Build.MODEL;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Returns the Android release string, not an API level; "0.0" is returned only if reading it
	 * throws.
	 */
	public static String getSDK() {
		String s = "0.0";
		try {
			s = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
		}

		return s;
	}

	public static String getManufacturer() {
		String s = "";
		try {
			s = Build.MANUFACTURER;
		} catch (Exception e) {
		}
		return s;
	}

	public static int getScreenWidth() {
		return _width;
	}

	public static int getScreenHeight() {
		return _height;
	}

	public static int getScreenDPI() {
		return _dpi;
	}

	public static String getVersionCode() {
		return _versionCode;
	}

	public static String getVersionName() {
		return _versionName;
	}

	public static int getFreeMemSize() {
		cloneFreeMemSize();
		return _freeMemSize;
	}

	public static int getTotalMemSize() {
		return _totalMemSize;
	}

	public static int getInternalStorageTotalSize() {
		return _internalStorageTotalSize;
	}

	public static int getInternalStorageFreeSize() {
		return _internalStorageFreeSize;
	}

	public static int getExternalStorageTotalSize() {
		return _externalStorageTotalSize;
	}

	public static int getExternalStorageFreeSize() {
		return _externalStorageFreeSize;
	}

	/**
	 * Writes the string in the platform default charset into the app's private files directory,
	 * replacing any existing file. It returns 0 on success and -1 on any failure, including a name
	 * that contains a path separator.
	 */
	public static int writeFile(String fileName, String content) {
		int rs = 0;
		try {
			FileOutputStream outputStream = UnityPlayer.currentActivity
					.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(content.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			rs = -1;
		}

		return rs;
	}

	/**
	 * The name is used as a file path exactly as given, so to test a file made by writeFile, pass
	 * its full path. Returns 1 if the file exists and 0 otherwise.
	 */
	public static int isFileExists(String fileName) {
		int rs = 0;
		try {
			File f = new File(fileName);
			if (f.exists()) {
				rs = 1;
			}
		} catch (Exception e) {
			rs = 0;
		}

		return rs;
	}

	/**
	 * Any error from close is ignored, so cleanup never changes the caller's result.
	 */
	private static void closeStream(Closeable stream) {
		try {
			stream.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the whole private file into memory in 1 KB chunks and decodes it with the platform
	 * default charset, matching writeFile. A missing file or a read error gives "".
	 */
	public static String readFile(String fileName) {
		String result = "";
		try {
			FileInputStream in = UnityPlayer.currentActivity
					.openFileInput(fileName);
			if (in != null) {
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					byteBuffer.write(buffer, 0, len);
				}

				// Closing a ByteArrayOutputStream has no effect, so toString below still returns
				// the buffered bytes.
				closeStream(byteBuffer);
				closeStream(in);
				result = byteBuffer.toString();
			} else {
				result = "";
			}
		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
