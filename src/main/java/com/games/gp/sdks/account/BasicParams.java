/*
 * Builds a JSON object of locale, app, device and user fields for a request. Each field is added
 * in its own try block, so one failing getter leaves out only that field and the rest are still
 * returned. Values stored under "extraParam" are merged last and can replace any earlier field.
 * The channel id is cached in a static field.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.Utils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class BasicParams {
    /**
     * Cached channel id; looked up again on every call while it is still null or empty.
     */
    private static String cid = "";

    public static JSONObject getBasicParams(){
        Context mContext = GlobalHelper.getmCurrentActivity();
        JSONObject result = new JSONObject();
        if(cid == null || "".equals(cid)){
            cid = Utils.getChannelId(mContext);
        }

        try {
            result.put("language", Locale.getDefault().getLanguage());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("country", Locale.getDefault().getCountry());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("sdkVer", "1");
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        try {
            // Prefixing with "" stores the registration time as a string.
            result.put("regTime", "" + GlobalHelper.getUserImpl().getRegTime());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("net_type", String.valueOf((Sysgetter.getNetType())));
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }


        try {
            result.put("app_id", Utils.getAppId(mContext));
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("mobile", Build.MODEL);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("versionCode", String.valueOf(Utils.getVersionCode(mContext)));
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("guid", GlobalHelper.getUserImpl().getUserId());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try{
            // Read fresh on each call from the system settings provider.
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            result.put("androidid", androidId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            result.put("AndroidSystem", "" + Build.VERSION.RELEASE);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            result.put("uuid", GlobalHelper.getUserImpl().getUUID());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            result.put("channel_id",cid);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            // "ifa" is added only when a non-empty id has been stored under "__AdvertisingId__".
            String id = DataCenter.GetStringFromSp("__AdvertisingId__", "");
            if (!TextUtils.isEmpty(id)) {
                result.put("ifa", id);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        try {
            // Merged after all other fields, so a matching key overrides them, e.g.
            // {"channel_id":"x"} replaces the cached channel id; if parsing fails, no extra keys
            // are added and the rest is returned unchanged.
            String extraParam = DataCenter.GetStringFromSp("extraParam", "");
            if (!TextUtils.isEmpty(extraParam)) {
                JSONObject extraParamJson = new JSONObject(extraParam);
                Iterator<String> keys = extraParamJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extraParamJson.get(key);
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
        }

        return result;
    }
}
