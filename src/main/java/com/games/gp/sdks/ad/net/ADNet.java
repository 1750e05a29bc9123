/*
 * Client for the ad configuration, GMG and exit-promotion endpoints, plus ad result logging,
 * reached through a single shared instance. Each request builds a JSON body carrying adversion and
 * posts it with GPHttp.postString. The method returns the response string, or "" when anything
 * throws. These calls block and return the raw server text, so callers parse it themselves.
 */
package com.games.gp.sdks.ad.net;

import android.text.TextUtils;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.LogUrlConfig;
import com.games.gp.sdks.URLConfig;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;

public class ADNet {

    /**
     * The instance is created eagerly when the class loads, so getInstance normally returns this
     * object directly.
     */
    private static ADNet _instance = new ADNet();
    /**
     * This value is sent as "adversion" in every request body built here.
     */
    private String adVersion = "12";
    private ADNet() { }

    public static ADNet getInstance() {
        if (_instance == null) {
            _instance = new ADNet();
        }
        return _instance;
    }

    /**
     * 加载后台配置
     */
    public String LoadServerAdConfig() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adversion", adVersion);
            // The ad config URL comes from the current user implementation, while the other
            // endpoints come from URLConfig.
            return GPHttp.postString(GlobalHelper.getUserImpl().getAdUrl(), "data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取GMG平台
     */
    public String GetGMGInfo(boolean mIsHorizontal)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adversion", adVersion);
            // The screen field is "1" for horizontal and "2" otherwise. LoadGMGAd uses the same
            // encoding.
            jsonObject.put("screen", mIsHorizontal ? "1" : "2");
            return GPHttp.postString(URLConfig.getUrlGmgGameInfo(), "data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取GMG平台广告
     */
    public String LoadGMGAd(boolean mIsHorizontal)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adversion", adVersion);
            jsonObject.put("screen", mIsHorizontal ? "1" : "2");
            return GPHttp.postString(URLConfig.getUrlGmaAd(), "data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取退出推广数据
     */
    public String GetExitData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adversion", adVersion);
            return GPHttp.postString(URLConfig.getUrlExitData(), "data", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String SendAdResult(String class_name, PushType ad_type, int site, String result, String unitId) {
        // When Constants.isSendLog is false, the method returns "" with no network call.
        if (!Constants.isSendLog) return "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adversion", adVersion);
            // The token is always sent as an empty string.
            jsonObject.put("token", "");
            jsonObject.put("type", class_name);
            // ad_type.value and site are sent as strings; for example, site 3 becomes "3".
            jsonObject.put("ad_type", ad_type.value + "");
            jsonObject.put("result", result);
            jsonObject.put("site", site + "");
            // The unit field is added only when unitId is non-null and non-empty.
            if (!TextUtils.isEmpty(unitId)) {
                jsonObject.put("unit", unitId);
            }
            // This request posts to the logger URL with an empty parameter name, not "data".
            return GPHttp.postString(LogUrlConfig.URL_LOGGER, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
