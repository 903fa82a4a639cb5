/*
 * Gathers static helpers for the SDK. Login state, pending Google purchases and cached SKU details
 * are stored in database tables through ActiveAndroid queries. saveLoginUser leaves only the saved
 * user marked as used, and getUsedUser and clearUsedUser then read that row or blank its session.
 * A purchase is recorded by saveGooglePay, which returns a fresh order key that getGooglePay and
 * delGooglePay later use to find the row. getDeviceId uses writeFile and readFile to probe and
 * persist an id on external storage, and the remaining helpers cover hashing, SharedPreferences,
 * manifest metadata and small dialogs.
 */
package com.valvinex.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.pay.SkuDetails;
import com.valvinex.model.GooglePay;
import com.valvinex.model.GoogleSkuDetails;
import com.valvinex.model.User;
import com.landedex.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Acts only when the response code is "0"; any other code leaves the database untouched. Every
	 * field is read before any write, so a missing field throws JSONException, which is printed
	 * and swallowed, and nothing is saved. The type argument is stored as the Facebook or Google
	 * id, and the branch is chosen by the response's loginType.
	 */
	public static void saveLoginUser(JSONObject user, String type, String facebookOrGoogleName, String facebookOrGooglePic) {
		try {
			if (user.getString("code").equals("0")) {
				long userid = user.getLong("userId");
				String username = user.getString("userName");
				String password = user.getString("password");
				user.getInt("status");
				int loginType = user.getInt("loginType");
				int isNew = user.getInt("newUser");
				String session = user.getString("session");
				int payType = user.getInt("payType");

				// 设置所有已用的用户为未用
				List<User> users = new Select().from(User.class).where("used = ?", User.USED).execute();
				// Clears the used flag on every row first, so after the save below only this user
				// is marked used and getUsedUser finds a single row.
				for (User user_ : users) {
					user_.used = User.UNUSED;
					user_.save();
				}

				// 添加或更新该用户，并设置为已用
				User user_ = new Select().from(User.class).where("uid = ?", userid).executeSingle();
				if (user_ == null) {
					user_ = new User();
				}
				user_.uid = userid;
				user_.name = username;
				user_.session = session;
				user_.used = User.USED;
				user_.pay = payType;
				// The password is stored only for new accounts; for a returning user the
				// previously saved password is kept.
				if(isNew==1){
					user_.password = password;
				}
				// Bind fields are set only for the two social login types; any other login type
				// leaves earlier bind data as it was.
				if(loginType==Constants.TYPE_FACEBOOK){
					user_.facebookBind=User.BIND;
					user_.facebookId=type;
					user_.facebookName=facebookOrGoogleName;
					user_.facebookPic=facebookOrGooglePic;
				}else if(loginType==Constants.TYPE_GOOGLE){
					user_.googleBind=User.BIND;
					user_.googleId=type;
					user_.googleName=facebookOrGoogleName;
					user_.googlePic=facebookOrGooglePic;
				}

				user_.save();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row that saveLoginUser marked as used, or null when no row is marked.
	 * clearUsedUser leaves that mark in place, so this still returns the user after logout, with
	 * an empty session.
	 */
	public static User getUsedUser() {
		return new Select().from(User.class).where("used = ?", User.USED).executeSingle();
	}
	
	public static List<GoogleSkuDetails> getAllSku(){
		return new Select().from(GoogleSkuDetails.class).execute();
	}
	
	/**
	 * Logs out by blanking the session on every used row while keeping the rows marked used, so
	 * the name and bind data remain for the next login.
	 */
	public static void clearUsedUser() {
		List<User> users = new Select().from(User.class).where("used = ?", User.USED).execute();
		for (User user_ : users) {
			user_.session = "";
			user_.save();
		}
	}
	
	public static String saveGooglePay(long userId, String sku,String gameRoleId,String serverId,String cparam){
		// A random UUID with its dashes removed gives a 32-character hex key, which is stored as
		// tradeseq and returned to the caller for later lookups.
		String order = UUID.randomUUID().toString().replaceAll("-", "");
		
		GooglePay gp = new GooglePay();
		gp.tradeseq = order;
		gp.gameRoleId = gameRoleId;
		gp.cparam = cparam;
		gp.serverId = serverId;
		gp.userId = userId;
		gp.sku=sku;
		
		gp.save();
		
		return order;
	}
	
	public static GooglePay getGooglePay(String order){
		return new Select().from(GooglePay.class).where("tradeseq = ?", order).executeSingle();
	}
	
	public static void delGooglePay(String order){
		// Deleting an order that has no row does nothing.
		GooglePay gp = new Select().from(GooglePay.class).where("tradeseq = ?", order).executeSingle();
		if(gp != null){
			gp.delete();
		}
	}
	
	public static GoogleSkuDetails getSku(String sku){
		return new Select().from(GoogleSkuDetails.class).where("sku = ?", sku).executeSingle();
	}

	/**
	 * Upserts each SKU by its sku string inside one transaction, so the whole list is committed
	 * together. An existing row is updated in place rather than duplicated, and an empty list
	 * commits nothing.
	 */
	public static void saveSkus(List<SkuDetails> skus) {
		ActiveAndroid.beginTransaction();
		for (SkuDetails sku : skus) {
			GoogleSkuDetails details = new Select().from(GoogleSkuDetails.class).where("sku = ?", sku.getSku())
					.executeSingle();
			if (details == null) {
				details = new GoogleSkuDetails(sku);
			} else {
				details.update(sku);
			}
			details.save();
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
	}

	/**
	 * Captures the activity window as a bitmap through the decor view's drawing cache and writes
	 * it as a JPEG into a folder on external storage. It then asks the media scanner to index the
	 * file. Any failure is printed and ignored.
	 */
	public static void saveSnapshotToAlbum(Activity activity) {
		try {
			// 获取截图
			View cv = activity.getWindow().getDecorView();
			cv.setDrawingCacheEnabled(true);
			cv.buildDrawingCache();
			Bitmap bmp = cv.getDrawingCache();
			// 生成路径
			String fileName = null;
			String foldName = "valvinex";
			File fileDir = new File(Environment.getExternalStorageDirectory(), foldName);
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			// The name holds only the yyyyMMdd day, so a second snapshot on the same day
			// overwrites the first.
			fileName = foldName + formatter.format(date) + ".jpg";

			File jpgFile = new File(fileDir, fileName);
			// 若图片已经存在，系统后台自动替换
			FileOutputStream outputStream = new FileOutputStream(jpgFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 向缓冲区压缩图片
			outputStream.flush();
			outputStream.close();

			// Releases the cached bitmap only after it has been compressed and written.
			cv.destroyDrawingCache();

			// 发送广播通知更新数据库
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(jpgFile);
			intent.setData(uri);
			activity.sendBroadcast(intent);// 发送广播

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MD5加密
	 */
	public static String md5encode(String s) {
		// Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
		// characters. It returns null if the digest cannot be created.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte becomes two characters, high nibble first. A negative byte such as
				// 0xA7 widens to 0xFFFFFFA7, and shifting right by 4 leaves sign bits on top, so
				// the & 0xf is needed to keep index 0xA ('a'). The low nibble gives '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64编码
	 */
	public static String b64encode(String s) {
		// Encodes the bytes in the default charset, and NO_WRAP keeps line breaks out of the
		// result.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * 获取手机设备唯一ID，依次尝试多种方案，始终会得到一个 ID
	 */
	public static synchronized String getDeviceId(Activity context) {
		// First probes external storage by writing a test file. Only when that write fails does
		// the method try device ids, in order telephony id, Wi-Fi MAC, then Android ID, and it
		// returns the first non-empty one. Otherwise, or when all of them are empty, it returns
		// the id saved in the id file, or creates and saves a new one. The method is synchronized
		// so concurrent callers cannot create two different ids at once.
		boolean idsecretExist = true;
		try {
			String idsecret = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "valvinex"
					+ File.separator + "idsecret";
			// writeFile reports I/O errors as false instead of throwing, so this flag tells
			// whether storage is writable. The initial true survives only if an unexpected
			// exception escapes.
			idsecretExist = writeFile(idsecret, "TEST", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 无法写入 SD 卡时才尝试使用设备自身的标识
		boolean doTry = !idsecretExist;
		
		String telDeviceId = null;
		String packageWifiMac = null;
		if (doTry) {
			
			// 通过 Telephony 获取，如果能够获取到，则直接返回 电话识别符
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telDeviceId = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (telDeviceId != null && !telDeviceId.isEmpty()) {
				return telDeviceId;
			}
			
			// 通过包里面的 Wifi Mac 地址，获取
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				packageWifiMac = info.getMacAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (packageWifiMac != null && !packageWifiMac.isEmpty()) {
				return packageWifiMac;
			}
			
			// AndroidID
			String androidId = null;
			try {
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (androidId != null && !androidId.isEmpty()) {
				return androidId;
			}
			
		}

		// 备用方案，通过自己的 SD 卡存储的 id 来获取
		String tempFile = null;
		StringBuilder tempFileIdBuilder = null;
		try {
			tempFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "valvinex"
					+ File.separator + "id";
			tempFileIdBuilder = readFile(tempFile);
			// A missing or empty id file falls through to creating a new id.
			if (tempFileIdBuilder != null && !tempFileIdBuilder.toString().isEmpty()) {
				return tempFileIdBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 生成一个新的 ID，并保存到 SD 卡
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sdtag = null;
		try {
			// A null Android ID, or this one fixed value, gets a random UUID. Any other value gets
			// a name-based UUID derived from the Android ID, so the same device yields the same id
			// even if the file is lost.
			if (androidId == null || "9774d56d682e549c".equals(androidId)) {
				sdtag = UUID.randomUUID().toString();
			} else {
				sdtag = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdtag = UUID.randomUUID().toString();
		}
		// The write result is not checked; the new id is returned whether or not it was saved.
		writeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "valvinex"
				+ File.separator + "id", sdtag, false);
		return sdtag;
	}

	/**
	 * Returns the file's lines joined with CRLF and no trailing separator, or null when the path
	 * is not a regular file or reading fails. The separator is added only once the content is
	 * non-empty, so leading blank lines are dropped; for example, the lines "", "", "x" give "x".
	 */
	public static StringBuilder readFile(String tempFile) {
		File file = new File(tempFile);
		StringBuilder fileContent = new StringBuilder("");
		if (file == null || !file.isFile()) {
			return null;
		}
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
			reader = new BufferedReader(read);
			String line;
			while ((line = reader.readLine()) != null) {
				if (!"".equals(fileContent.toString())) {
					fileContent.append("\r\n");
				}
				fileContent.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		return fileContent;
	}

	/**
	 * 写文件方法, 写入字符串到文件, 可以实现追加结束到文件.
	 * 
	 * @param filePath
	 *            文件路径
	 * @param content
	 *            文件内容
	 * @param append
	 *            是否追加
	 * @return 是都操作成功(不抛出异常)
	 */
	public static boolean writeFile(String filePath, String content, boolean append) {
		boolean result = false;
		// 参数判断处理
		if (content == null || content.isEmpty() || filePath == null || filePath.isEmpty()) {
			return false;
		}
		FileWriter fw = null;
		try {
			int filePosi = filePath.lastIndexOf(File.separator);
			// A path with no separator, or one whose only separator is at index 0, has an empty
			// folder part, so nothing is written and false is returned. For example, "/id" fails,
			// while "/a/id" creates /a if needed and writes the file.
			String folderName = filePosi == -1 ? "" : filePath.substring(0, filePosi);
			// 判断是否可以创建目录
			if (!folderName.isEmpty()) {
				File folderObject = new File(folderName);
				if (!folderObject.exists()) {
					folderObject.mkdirs();
				}
				// 写操作
				fw = new FileWriter(filePath, append);
				fw.write(content);
				fw.close();
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fw.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取设备的基本参数（型号，SDK版本号，操作系统版本号）
	 */
	public static String getDeviceInfo(Activity context) {
		// Builds "model;sdk;release" with no trailing separator; the context argument is not read.
		StringBuffer sb = new StringBuffer();
		sb.append(Build.MODEL).append(";");
		sb.append(Build.VERSION.SDK).append(";");
		sb.append(Build.VERSION.RELEASE);
		return sb.toString();
	}

	/**
	 * 获取系统语言
	 */
	public static String getLocale(Activity context) {
		String locale = null;
		try {
			// The language code comes from the configuration's primary locale; "en" is used only
			// if this lookup throws.
			locale = context.getResources().getConfiguration().locale.getLanguage();
		} catch (Exception e) {
			locale = "en";
			e.printStackTrace();
		}
		return locale;
	}

	/**
	 * Toast封装方法
	 * 
	 * @param text
	 *            显示内容
	 * @param duration
	 *            显示时间
	 */
	public static Toast getCustomToast(Activity context, String text, int duration) {

		// Inflates the custom toast layout and puts the text into its text view. The toast is
		// built on the application context and placed at the top centre, 20 pixels down. The
		// caller still has to call show().
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast, null);

		TextView tv = layout.findViewById(R.id.toasttext);
		tv.setText(text);

		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(layout);
		toast.setDuration(duration);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);

		return toast;
	}

	/**
	 * 根据Key获取存在sp文件中的值
	 * 
	 * @return The value if it exists, or default if it does not.
	 */
	public static String getSPString(Activity context, String key) {
		// Each SP helper uses the activity's own preferences file through getPreferences, so
		// values are scoped to that activity class. Other activities do not see them. A missing
		// string comes back as "".
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		return mySharedPreferences.getString(key, "");
	}

	/**
	 * 根据Key获取存在sp文件中的值
	 * 
	 * @return The value if it exists, or default if it does not.
	 */
	public static int getSPInt(Activity context, String key) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		// A missing int, long or float key reads as 0.
		return mySharedPreferences.getInt(key, 0);
	}

	/**
	 * 根据Key获取存在sp文件中的值
	 * 
	 * @return The value if it exists, or default if it does not.
	 */
	public static long getSPLong(Activity context, String key) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		return mySharedPreferences.getLong(key, 0);
	}

	/**
	 * 根据Key获取存在sp文件中的值
	 * 
	 * @return The value if it exists, or default if it does not.
	 */
	public static float getSPFloat(Activity context, String key) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		return mySharedPreferences.getFloat(key, 0);
	}

	/**
	 * 根据Key获取存在sp文件中的值
	 * 
	 * @return The value if it exists, or default if it does not.
	 */
	public static boolean getSPBoolean(Activity context, String key) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		// Unlike the other getters, a missing boolean defaults to true.
		return mySharedPreferences.getBoolean(key, true);
	}

	/**
	 * 获取存在sp文件中的全部键值对
	 */
	@SuppressWarnings("rawtypes")
	public static Map getSPAll(Activity context) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		return mySharedPreferences.getAll();
	}

	/**
	 * 将指定的键值对存入SP文件中
	 */
	public static void setSPString(Activity context, String key, String value) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the call blocks until the value is saved.
		editor.commit();
	}

	/**
	 * 将指定的键值对存入SP文件中
	 */
	public static void setSPInt(Activity context, String key, int value) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 将指定的键值对存入SP文件中
	 */
	public static void setSPLong(Activity context, String key, long value) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 将指定的键值对存入SP文件中
	 */
	public static void setSPFloat(Activity context, String key, float value) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 将指定的键值对存入SP文件中
	 */
	public static void setSPBoolean(Activity context, String key, boolean value) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 将指定的map键值对存入SP文件中
	 */
	@SuppressWarnings("rawtypes")
	public static void setSPAll(Activity context, Map params) {
		SharedPreferences mySharedPreferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Only String, Integer, Boolean, Long and Float values are stored; other value types are
		// skipped. A key that is not a String throws ClassCastException. All stored pairs are
		// committed together once the loop ends.
		for (Object key : params.keySet()) {
			if (params.get(key) instanceof String) {
				editor.putString((String) key, (String) params.get(key));
			} else if (params.get(key) instanceof Integer) {
				editor.putInt((String) key, (Integer) params.get(key));
			} else if (params.get(key) instanceof Boolean) {
				editor.putBoolean((String) key, (Boolean) params.get(key));
			} else if (params.get(key) instanceof Long) {
				editor.putLong((String) key, (Long) params.get(key));
			} else if (params.get(key) instanceof Float) {
				editor.putFloat((String) key, (Float) params.get(key));
			}
		}
		editor.commit();
	}

	/**
	 * 获取配置在AndroidManifest里面的字符串
	 */
	public static String getMetaDataString(Activity activity, String key) {
		String value = "";
		try {
			// Any failure, including an absent metadata bundle or a missing package, is caught, so
			// the default "" is returned.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取配置在AndroidManifest里面的整数
	 */
	public static int getMetaDataInt(Activity activity, String key) {
		int value = 0;
		try {
			// The lookup fails the same way as the string variant and then returns 0.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			value = appInfo.metaData.getInt(key,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取配置在AndroidManifest里面的长整数
	 */
	public static long getMetaDataLong(Activity activity, String key) {
		long value = 0;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			value = appInfo.metaData.getLong(key,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取配置在AndroidManifest里面的布尔值
	 */
	public static boolean getMetaDataBoolean(Activity activity, String key) {
		boolean value = false;
		try {
			// A missing key or any lookup failure yields false.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			value = appInfo.metaData.getBoolean(key,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 显示进度条
	 */
	public static ProgressDialog showPd(Activity context, String title, String message) {
		// Shows the dialog immediately and returns it, so the caller can later pass it to closePd.
		ProgressDialog pd = ProgressDialog.show(context, title, message);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return pd;
	}

	/**
	 * 关闭进度条
	 */
	public static void closePd(ProgressDialog pd) {
		// Accepts null, so callers can close a dialog that was never created.
		if (pd != null) {
			pd.dismiss();
		}
	}
	
}
