/*
 * Static helpers for the account SDK: hashing strings to hex MD5, checking and launching installed
 * packages, opening a URL in a NewBrowserDialog, unpacking a zipped web page to local storage, and
 * deriving a per-install device identifier. Several helpers read the current activity from
 * GlobalHelper instead of taking it as a parameter, so they depend on it having been set. getUuid
 * computes its id once and keeps it both in memory and in SharedPreferences, so later calls return
 * the same value.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Tools {

	/**
	 * Returns the digest as 32 lowercase hex digits, two per byte, or "" when no MD5
	 * implementation is available.
	 */
	public static String MD5(String string) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// each char is truncated to its low byte before hashing
		char[] chars = string.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] hash = md5.digest(bytes);

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10 with a leading zero; for example 0x05 becomes "05" instead of
			// "5", which keeps the result at 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * Returns true only when the package manager knows the package after any "&" suffix is
	 * removed.
	 */
	public static boolean isInstall(Context context, String pck) {

		try {
			pck = getRealPackageName(pck);

			PackageManager pm = context.getPackageManager();
			PackageInfo pckInfo = pm.getPackageInfo(pck, 0);

			if (pckInfo != null) {
				return true;
			}
		} catch (Exception e) {
			// getPackageInfo throws when the package is not installed, so this catch is the normal
			// "not installed" path.
			return false;
		}

		return false;
	}

	/**
	 * GP包名中可能带有"&"字符
	 */
	public static String getRealPackageName(String packageName){
		// Keeps the text before the first "&"; for example "com.a.b&ref=x" becomes "com.a.b", and
		// a name without "&" is returned unchanged.
		if(packageName.contains("&"))
			packageName = packageName.substring(0, packageName.indexOf("&"));
		return packageName;
	}
	
	/**
	 * Requires an installed package that has a launch entry, since otherwise
	 * getLaunchIntentForPackage yields null.
	 */
	public static void openApp(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(intent);
	}

	public static void openApp(String packageName, Context context, Bundle bun) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		intent.putExtras(bun);
		context.startActivity(intent);
	}

	/**
	 * Only the first bundle is used and any further ones are ignored; the dialog is opened without
	 * the exit option.
	 */
	public static void showWebViewByDialog(String url, HashMap<String, String>param, Bundle... bunds) {
		Bundle bun = null;
		if (bunds != null && bunds.length > 0) {
			bun = bunds[0];
		}
		openUrlWithDialog(url, param, bun, false);
	}

	/**
	 * Packs the request into an Intent that NewBrowserDialog reads: the URL under home_page_url
	 * and the parameters as two parallel lists, param_key and param_values, paired by index.
	 */
	private static void openUrlWithDialog(String url, HashMap<String, String>param,
			Bundle bun, final boolean showExit) {
		final Context context = GlobalHelper.getmCurrentActivity();

		final Intent intent = new Intent();

		if (param != null && !param.isEmpty()) {
			ArrayList<String> list_key = new ArrayList<String>();
			ArrayList<String> list_value = new ArrayList<String>();

			Iterator<String> iter = param.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					try {
						String key = iter.next();
						String value = param.get(key);
						// Entries with a null key or value are skipped together, so both lists
						// stay the same length and index i of one matches index i of the other.
						if (key != null && value != null) {
							list_key.add(key);
							list_value.add(value);
						}
					} catch (Exception e) {
						Logger.e(e.toString());
					}
				}
			}

			if (list_key.size() > 0 && list_value.size() > 0) {
				intent.putStringArrayListExtra("param_key", list_key);
				intent.putStringArrayListExtra("param_values", list_value);
			}
		}

		intent.putExtra("home_page_url", url);

		if (bun != null) {
			// Added after the URL, so a bundle that also holds home_page_url replaces it.
			intent.putExtras(bun);
		}

		// When there is no current activity or it is not an Activity, nothing is shown and no
		// error is raised.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    new NewBrowserDialog(context, intent, showExit).show();
				}
			});
		}
	}

	public static void openWebPage(Context ctx, WebView webView,
			String zip, String page, boolean force) {

		String local = WebPageDownLoader.getWebPagePath(ctx) + page;
		File file = new File(local);
		try {
			MD5Util.getFileMD5String(file);
		} catch (IOException e1) {
			Logger.printStackTrace(e1);
		}
		// The archive is unpacked into the web page directory when the page file is missing or
		// when force is set, after removeWebPageRecord clears the stored record.
		if (!file.exists() || force) {
			ImageLoadBiz ilb = new ImageLoadBiz();
			ilb.removeWebPageRecord(ctx);
			FileUtil.unZip(ctx, zip, WebPageDownLoader.getWebPagePath(ctx));
			Logger.d("unpkg " + zip);
		}
		webView.loadUrl("file:///" + local);
	}

	public static String getLocalUrl(Context ctx,
			String zip, String page, boolean force) {

		String local = WebPageDownLoader.getWebPagePath(ctx) + page;
		File file = new File(local);

		if (!file.exists() || force) {
			ImageLoadBiz ilb = new ImageLoadBiz();
			ilb.removeWebPageRecord(ctx);
			FileUtil.unZip(ctx, zip, WebPageDownLoader.getWebPagePath(ctx));
		}
		return "file://" + local;
	}


	/**
	 * 默认UUID
	 */
	public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";

	/**
	 * In-memory copy of the computed id; it stays empty until getUuid stores a value in it.
	 */
	private static String mUUID = "";

	/**
	 * 获取应用程序私有的UUID(App私有UUID)
	 */
	public static String getUuid() {
		// Tries the memory copy first, then the stored preference, and only then computes a new
		// id.
		if (!"".equals(mUUID)) {
			return mUUID;
		}

		final Context ctx = GlobalHelper.getmCurrentActivity();
		if (ctx == null) {
			// Returned without being stored, so a later call with an activity available still
			// computes the real id.
			return DEFAULT_UUID;
		}

		//从sp读取
		String uuid_key = "_game_uuid___";
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		mUUID = sp.getString(uuid_key, "");
		if (!"".equals(mUUID)) {
			return mUUID;
		}

		// Classifies the install once: a stored value above 0 skips this block; otherwise 1 is
		// written when UserAPI has a last-login record and 2 when it has none.
		long type = RecordUtil.readLong(ctx, "spv_temp", "__type__");
		if (type <= 0) {
			User rd = UserAPI.getLastLoginRecord(GlobalHelper.getmCurrentActivity());
			boolean isOldUser = (rd != null || type == 1);

			if (isOldUser) {
				RecordUtil.writeRecord(ctx, "spv_temp", "__type__", 1);
			} else {
				RecordUtil.writeRecord(ctx, "spv_temp", "__type__", 2);
			}
		}

		String g_uuid = DEFAULT_UUID;

		try {
			final String TEMP = "spv_temp";
			final String KEY = "abc_124";
			String deviceId = RecordUtil.readRecord(ctx, TEMP, KEY);

			// A random UUID with its dashes removed is created only when none is stored, so the
			// same value is reused on every later call for this install.
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = java.util.UUID.randomUUID().toString();
				deviceId = deviceId.replace("-", "");
				RecordUtil.writeRecord(ctx, TEMP, KEY, deviceId);
			}

			String channelId, androidId;
			channelId = Utils.getChannelId(ctx);

			// Concatenating with "" turns a null ANDROID_ID into the text "null" instead of
			// failing at hashCode.
			androidId = "" + android.provider.Settings.Secure.getString(GlobalHelper.getmCurrentActivity().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the stored
			// random id's hash in the upper half and OR in the channel id's hash.
			java.util.UUID deviceUuid = new java.util.UUID(androidId.hashCode(),
					((long) deviceId.hashCode() << 32) | channelId.hashCode());
			g_uuid = deviceUuid.toString();

			//写入sp
			sp.edit().putString(uuid_key, g_uuid).apply();
			mUUID = g_uuid;

		} catch (Exception e) {
			// Any failure returns the default id without caching it, so the next call tries again.
			g_uuid = DEFAULT_UUID;
		}

		return g_uuid;
	}

}
