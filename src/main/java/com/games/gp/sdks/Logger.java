/*
 * Passes log text to Support.printI or Support.printE under a fixed tag, and keeps one flag,
 * openLog, that only println reads. initLog sets that flag from a JSON array stored in a fixed
 * file on external storage, so it has to run before println output can appear. The i, e, w, d and
 * v methods print whatever the flag holds.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Logger {
	private static final String TAG = "UnitySDK";

	private static boolean openLog = false;

	/**
	 * Logs the path and whether the file exists before handing the file to FileUtil.readJSONArray.
	 */
	public static JSONArray getSenBoxConfig() {
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/.aa/aa/aa/lttext.txt");
		Logger.i("file path:" + file.getAbsolutePath());
		Logger.i("file is exit:" + file.exists());
		return FileUtil.readJSONArray(file);
	}
	
	public static void initLog(Context context){
		try {
			JSONArray ja = getSenBoxConfig();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject cfg = ja.getJSONObject(i);
				String name = cfg.getString("name");
				// Only an entry with exactly this name sets the flag; if several entries match,
				// the last one wins.
				if(name.equals("测试Log")){
					openLog = cfg.getBoolean("state");
				}
			}
		} catch (Exception e) {
			// Any exception while reading or scanning, such as an entry without name or state,
			// turns logging off, even if an earlier entry had turned it on.
			openLog = false;
		}
	}

	public static void openLogging(){
		openLog = true;
	}
	public static void i(String msg) {
		Support.printI(TAG,msg);
	}
	public static void i(String tag, String msg) {
		Support.printI(tag, msg);
	}
	public static void e(String msg) {
		Support.printE(TAG,msg);
	}
	public static void w(String msg) {
		Support.printI(TAG,msg);
	}
	public static void d(String msg) {
		Support.printI(TAG,msg);
	}
	public static void v(String msg) {
		Support.printI(TAG,msg);
	}
	public static void printStackTrace(Exception ex) {
		if(ex == null || ex.getStackTrace() == null || ex.getMessage() == null){
			return;
		}
		Log.d(TAG, ex.getMessage());
		Log.d(TAG, Log.getStackTraceString(ex));
		ex.printStackTrace();
	}

	public static void println(String str){
		if (openLog) {
			System.out.println(str);
		}
	}

	public static void printSku(String sku) {
		Logger.i("SKUDETAIL:" + sku);
	}
}
