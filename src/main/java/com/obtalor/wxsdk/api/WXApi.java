/*
 * Starts share flows by launching the host package's wxapi.WXEntryActivity with intent extras,
 * once the required configuration is present. Each share method first runs initWeiXin. That resets
 * the Global share flags, fills an empty Global.appId from manifest meta-data and empty gameId and
 * channelId from the cha.chg asset, and shows a toast through a main-thread Handler when any of
 * them is missing. State is shared through static Global fields and the last context passed in,
 * which both the handler and the asset loader read.
 */
package com.obtalor.wxsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.obtalor.wxsdk.Global;

import java.io.InputStream;
import java.util.Properties;

public class WXApi {
    /**
     * Message codes for mHandler; only CONFIG_ERROR is sent within this class.
     */
    private static final int CONFIG_ERROR = 3;
    private static final int NO_INSTALL_WEIXIN = 1;
    private static final int NO_NET = 2;
    /**
     * Last context passed to initWeiXin; the toasts and getProperties both read it, so initWeiXin
     * sets it before anything else.
     */
    private static Context mContext = null;
    /**
     * Bound to the main looper so that a toast can be requested from any thread; unknown codes are
     * ignored.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_INSTALL_WEIXIN:
                    Toast.makeText(WXApi.mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                case NO_NET:
                    Toast.makeText(WXApi.mContext, "获取分享数据失败", Toast.LENGTH_SHORT).show();
                    return;
                case CONFIG_ERROR:
                    Toast.makeText(WXApi.mContext, "微信分享配置文件错误", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Copies LT_WX_APPKEY from manifest meta-data into Global.appId and reports whether it is
     * non-empty; a missing meta-data bundle throws, which yields false.
     */
    public static boolean checkWXShare(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Global.appId = info.metaData.getString("LT_WX_APPKEY", "");
            return (Global.appId == null || "".equals(Global.appId)) ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void shareWeiXin(Context context, int money, String callbackName) {
        // Nothing launches when the configuration is incomplete; the config-error toast has
        // already been queued by then.
        if (initWeiXin(context, false)) {
            try {
                // The activity class is looked up by name in the host package; if it is absent,
                // ClassNotFoundException is logged and no share starts.
                Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
                // share_type is 0 and money travels as share_score; the reward text is cleared and
                // the callback name is stored in Global.
                intent.putExtra("share_type", 0);
                intent.putExtra("share_score", money);
                Global.callbackName = callbackName;
                Global.shareReward = "";
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void shareToWx(Context context, boolean isShareFriend, int money, String url) {
        if (initWeiXin(context, isShareFriend)) {
            try {
                Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
                // Here money is sent as share_type rather than share_score, and the url goes in
                // share_content.
                intent.putExtra("share_type", money);
                intent.putExtra("share_content", url);
                Global.callbackName = "";
                Global.shareReward = "";
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sdkShareToWx(Context context, boolean isShareFriend, int money, String content, String url) {
        // Delegates with an empty title and an empty reward.
        sdkShareToWx(context, isShareFriend, money, "", content, url, "");
    }

    public static void sdkShareToWx(Context context, boolean isShareFriend, int money, String title, String content, String url, String shareReward) {
        if (initWeiXin(context, isShareFriend)) {
            try {
                Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtra("share_type", money);
                intent.putExtra("share_title", title);
                intent.putExtra("share_content", content);
                intent.putExtra("share_url", url);
                Global.callbackName = "";
                Global.shareReward = shareReward;
                // Unlike the other share methods, this one also clears Global.shareApp.
                Global.shareApp = null;
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean initWeiXin(Context context, boolean isShareFriend) {
        mContext = context;
        // isShare is reset on every attempt, and the friend flag records which target this share
        // uses.
        Global.isShare = false;
        Global.isShareFriend = isShareFriend;
        // If the key is missing or the lookup throws, the value stays empty and the check below
        // reports a config error.
        if ("".equals(Global.appId)) {
            try {
                ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Global.appId = info.metaData.getString("LT_WX_APPKEY", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each id is loaded only while it is empty, so once loaded it is not read from the asset
        // again; a failed load leaves it empty and it is retried on the next call.
        if ("".equals(Global.gameId)) {
            Global.gameId = getGameId();
        }
        if ("".equals(Global.channelId)) {
            Global.channelId = getcid();
        }
        // If any of the three values is empty, the share stops and CONFIG_ERROR is posted.
        if ("".equals(Global.gameId) || "".equals(Global.appId) || "".equals(Global.channelId)) {
            mHandler.sendEmptyMessage(CONFIG_ERROR);
            return false;
        }
        return true;
    }

    private static String getcid() {
        Properties prop = getProperties();
        // missing config file: leave empty so the config error is reported
        if (prop == null) {
            return "";
        }
        return prop.getProperty("channelId", "");
    }

    /**
     * Works like getcid but for the gameId key; a missing key also gives an empty value.
     */
    private static String getGameId() {
        Properties prop = getProperties();
        if (prop == null) {
            return "";
        }
        return prop.getProperty("gameId", "");
    }

    /**
     * Reads the cha.chg asset as Java properties on every call; any failure, including a missing
     * file, returns null, which the callers turn into an empty value.
     */
    private static Properties getProperties() {
        Properties prop;
        try {
            InputStream is = mContext.getAssets().open("cha.chg");
            prop = new Properties();
            prop.load(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            prop = null;
        }
        return prop;
    }
}
