/*
 * Posts JSON to the server through Support. For config requests, postString combines the server
 * reply with remote config values read through GlobalHelper's IConnect. A one-shot CountDownLatch
 * lets postString block until setRemoteConfigComplete reports that the remote fetch finished. The
 * two static flags record that the fetch finished and whether it succeeded.
 */
package com.games.gp.sdks;

import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class GPHttp {
	/**
	 * Count of 1 with no reset: after the first release, every later await returns at once.
	 */
	private final static CountDownLatch mLock = new CountDownLatch(1);

	private static boolean isRemoteConfigGetter = false;
	private static boolean isIsRemoteConfigComplete = false;

	/**
	 * Always marks completion, while isFetchCompete controls whether remote values are read before
	 * the server is asked. Counting down wakes every thread waiting in postString.
	 */
	public static void setRemoteConfigComplete(boolean isFetchCompete){
		isIsRemoteConfigComplete = true;	
		isRemoteConfigGetter = isFetchCompete;
		try {
			if(mLock.getCount()>0) mLock.countDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private static Support mSupport = new Support();
	
	private static Support getSupport(){
		if(mSupport==null){
			mSupport = new Support();
		}
		return mSupport;
	}
	
	/**
	 * With a non-empty keyWord, the remote key is the last path segment of url, e.g.
	 * ".../ad/getConfig" gives "getConfig". Results are tried in order: a remote value when the
	 * fetch succeeded; a server reply with non-zero status whose keyWord field is not empty, "[]"
	 * or "{}"; then, after waiting for remote config, its value; and finally the raw server data.
	 */
	public static String postString(String url, String keyWord, JSONObject json){
		String data = "";
		String key = "";
		try {
			boolean useRemoteConfig = !TextUtils.isEmpty(keyWord);

			if(useRemoteConfig) {
				key = url.substring(url.lastIndexOf("/") + 1);
				if (isRemoteConfigGetter)
					data = GlobalHelper.getConnectImpl().getRemoteStringParam(key, "");

				if (!TextUtils.isEmpty(data)) {
					Logger.e(url + " 从RemoteConfig获取到数据(已初始化成功)>>" + data);
					return data;
				}
			}

			if(json==null)
				json = new JSONObject();

			data = getSupport().post2(url, json);
			if(!TextUtils.isEmpty(data)){
				Logger.e(url+" 从服务器获取到数据>>"+data);
				try {
					JSONObject obj = new JSONObject(data);
					boolean isFlag = obj.optInt("status", 0) != 0;
					if (isFlag) {						
						String param = obj.optString(keyWord, "");						
						if (!TextUtils.isEmpty(param) && !param.equals("[]") && !param.equals("{}")) {
							return data;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (useRemoteConfig) {
				if (!isIsRemoteConfigComplete && DataCenter.isFcm(GlobalHelper.getmCurrentActivity())) {
					Logger.e(url + " 尝试等待RemoteConfig初始化完成");
					// Waits with no timeout, and only when completion has not been reported and an
					// FCM project id is present, so the calling thread stays blocked until
					// setRemoteConfigComplete runs.
					if (mLock.getCount() > 0) mLock.await();
				}
				Logger.e(url + " RemoteConfig已经初始化完成了:" + isRemoteConfigGetter);
				String remoteData = GlobalHelper.getConnectImpl().getRemoteStringParam(key, "");
				Logger.e(url + " 从RemoteConfig获取到数据>>" + remoteData);

				// 远程配置有值时优先使用，否则退回服务器返回的数据
				if (!TextUtils.isEmpty(remoteData))
					return remoteData;
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Plain post with no remote config step; any exception yields the empty string.
	 */
	public static String postLog(String url, JSONObject json){
		String data = "";
		try {
			if(json==null)
				json = new JSONObject();

			data = getSupport().post2(url, json);
			Logger.e(url+" 从服务器获取到数据>>"+data);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
