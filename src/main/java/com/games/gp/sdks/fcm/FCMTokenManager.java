package com.games.gp.sdks.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.URLConfig;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Uploads the FCM token once per refresh; the shared-preferences flag decides whether an upload is
 * still needed.
 */
public class FCMTokenManager
{
	private static boolean isUploading = false;
	/** Counts token refreshes, so an upload that a refresh overtook does not mark the new token sent. */
	private static volatile int refreshes = 0;

	/**
	 * Description : Marks the FCM token as not yet uploaded so it gets refreshed
	 * 
	 * @param token
	 *            - FCM token
	 */
	public static void sendRegistrationToServer(
			android.content.Context context, String token) {

		Logger.e("sendRegistrationToServer token = " + token);

		// 取得context
		if (context == null) {
			if (AdSDKApi.GetContext() == null) {
				return;
			}
			context = AdSDKApi.GetContext();
		}
		if (context == null) {
			return;
		}
		// Cleared once there is a context, so that the new token is uploaded, here once a player
		// is logged in, else after the next login.
		setTokenHasUploaded(context, false); // 一定要设置为false，来刷新tocken
		refreshes++;

		String uid = RALVATIX.getUid();
		if ("".equals(uid)) {
			return;
		}
		doUploadToken(context, token);
	}

	public static void doUploadToken(final Context context,  String token)
	{
		// The flag is a plain static boolean, so this reentry guard holds only for calls on one
		// thread. Every early return below must reset it, or uploads stop for the rest of the
		// process.
		if(isUploading)return;
		isUploading = true; //防止重入
		
		try {
			if (token == null || "".equals(token)) {
				token = FirebaseInstanceId.getInstance().getToken();
			}
			if (token == null) {
				isUploading = false;
				return;
			}
			if ("".equals(token)) {
				isUploading = false;
				return;
			}
		} catch (Exception e2) {
			isUploading = false;
			return;
		}catch (Error e2) {
			isUploading = false;
			return;
		}

		if (getIsTokenHasUploaded(context)) {
			isUploading = false;
			return;
		}

		final String _token = token;
		final int refreshesAtStart = refreshes;
		if (!DataCenter.isFcm(context)) {
			isUploading = false;
			return;
		}
		new Thread(new Runnable() {
			public void run() {

				try {
					boolean ret = onFCMTokenRefresh(_token);
					Log.e("Unity", "FCM Token uplaod :" + ret);
					// A failed upload stores false, so the next call retries. A token refreshed
					// meanwhile keeps the flag cleared and goes up next.
					if (refreshesAtStart == refreshes) {
						setTokenHasUploaded(context, ret);
					}
				} catch (Exception ex) {
					Log.e("Unity", "Uplaod FCM Token Exception:"+ex.getMessage());
				} finally {
					isUploading = false; //复位标志位
					if (refreshesAtStart != refreshes) {
						doUploadToken(context, null);
					}
				}
			}
		}).start();
	}

	/**
	 * Uploads the token with the device time zone.
	 *
	 * @return true when the server answers with status 1
	 */
	private static boolean onFCMTokenRefresh(String newToken) {

		TimeZone tz = TimeZone.getDefault();

		try {

			JSONObject object = new JSONObject();
			object.put("token", newToken);
			object.put("timezone", tz.getID());
			// The device time zone ID is sent with the token, for example "Europe/Paris".
			String jsonPost = GPHttp.postString(URLConfig.getUrlUploadFcmToken(), "", object);

			JSONObject ret = new JSONObject(jsonPost);

			int status = ret.optInt("status", 0);
            if (status == 1) {
                return true;
            }

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 用来记录是否上次是否已经上传了推送toke
	 */
	private  static  void  setTokenHasUploaded(Context context, boolean result){
		if(context==null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int val=result?1:0;
		sp.edit().putInt("FCM_TOKEN_UPDATED__", val).apply();
	}

	/**
	 * 获取推送token是否已经上传
	 */
	private  static  boolean  getIsTokenHasUploaded(Context context){
		if(context==null){
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// When the key is absent it defaults to 1, so nothing uploads until
		// sendRegistrationToServer has cleared the flag.
		int val=sp.getInt("FCM_TOKEN_UPDATED__", 1);
		return val==1;
	}

	/**
	 * 只是发送给原生fcm的
	 */
    public static String sendFCMMessage(String title, String content, Date sendTime, String token){
		if(TextUtils.isEmpty(token)){
			return "";
		}
        String re="";
        try{
			if (!DataCenter.isFcm(GlobalHelper.getmCurrentActivity()))
				return "";
			if(TextUtils.isEmpty(token)){
				return "";
			}

			// The send time is formatted in Asia/Shanghai time, whatever the device zone is.
			SimpleDateFormat bjFormat = new	SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("zh", ""));
			bjFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

			JSONObject jobj = new JSONObject();
			jobj.put("token", token);
			jobj.put("title", title);
			jobj.put("content", content);
			jobj.put("send_time", bjFormat.format(sendTime));

			try {
				re=GPHttp.postString(URLConfig.getUrlFcmPush(), "", jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}catch(Exception ex){
            ex.printStackTrace();
        }

		return re;
	}

	/**
	 * 这个只是发送给本地fcm的
	 */
    public static String delPush(String ids){
		String re="";
		if(!DataCenter.isFcm(GlobalHelper.getmCurrentActivity()))
			return re;
		JSONObject jobj = null;
        try{
			jobj = new JSONObject();
			jobj.put("ids", ids);
			re=GPHttp.postString(URLConfig.getUrlDelPush(), "", jobj);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return re;

	}
}
