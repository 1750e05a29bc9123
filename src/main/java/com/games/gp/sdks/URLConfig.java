/*
 * Builds the absolute backend addresses the SDK calls by joining one shared base address with a
 * relative path for each feature. Each getter concatenates SERVER_ROOT with its path field at call
 * time. All of these are public, non-final statics, so reassigning SERVER_ROOT or any path changes
 * every URL produced afterwards. The H5 share address also depends on the current activity's
 * screen shape.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.util.DisplayMetrics;

public class URLConfig {
    /**
     * Must end with a slash, because every relative path below starts without one and is appended
     * directly.
     */
    public static String SERVER_ROOT = "https://backend.example/";

    public static String URL_PUSH_DATA = "biddingad/getBiddingConfig";
    public static String GET_DATA_CONFIG = "gamedataconfig/get";

    public static String URL_GMG_GAME_INFO = "apporder/getGmginfo";
    public static String URL_GMA_AD = "apporder/gmgadissue";
    public static String URL_EXIT_DATA = "apporder/gmgADIssue3";
    public static String URL_SHELL_DATA = "apporder/gmgADIssue2";

    public static String URL_UPLOAD_FCM_TOKEN = "push/fcmUploadToken";
    public static String URL_FCM_PUSH = "push/addFcm";
    public static String URL_DEL_PUSH = "push/rmFcm";

    public static String URL_DYNMIC_CHARGE_CONFIG = "Api/getDynamicChargeConfig";

    public static String URL_SDK_PAY_LOG = "log/sdkPaylog";
    public static String URL_PAYCHECK = "pay/googleBillCheck";

    public static String getH5ShareUrl() {
        // Requires GlobalHelper to hold a current activity, whose display metrics decide the
        // screen parameter.
        Activity activity = GlobalHelper.getmCurrentActivity();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The screen value is 1 only when width exceeds height, so a square display also gets 2.
        // For example, 1920x1080 gives SERVER_ROOT + "h5?screen=1" and 1080x1920 gives
        // "h5?screen=2".
        return  SERVER_ROOT + "h5?screen=" + ((dm.widthPixels > dm.heightPixels)?"1":"2");
    }

    public static String getUrlPushData() {
        return SERVER_ROOT + URL_PUSH_DATA;
    }

    public static String getUrlGmgGameInfo() {
        return SERVER_ROOT + URL_GMG_GAME_INFO;
    }

    public static String getUrlGmaAd() {
        return SERVER_ROOT + URL_GMA_AD;
    }

    public static String getUrlExitData() {
        return SERVER_ROOT + URL_EXIT_DATA;
    }

    public static String getUrlShellData() {
        return SERVER_ROOT + URL_SHELL_DATA;
    }

    public static String getUrlUploadFcmToken() {
        return SERVER_ROOT + URL_UPLOAD_FCM_TOKEN;
    }

    public static String getUrlFcmPush() {
        return SERVER_ROOT + URL_FCM_PUSH;
    }

    public static String getUrlDelPush() {
        return SERVER_ROOT + URL_DEL_PUSH;
    }

    public static String getUrlDynmicChargeConfig() {
        return SERVER_ROOT + URL_DYNMIC_CHARGE_CONFIG;
    }

    public static String getUrlSdkPayLog() {
        return SERVER_ROOT + URL_SDK_PAY_LOG;
    }

    public static String getUrlPaycheck() {
        return SERVER_ROOT + URL_PAYCHECK;
    }

    public static String getGetDataConfig() {
        return SERVER_ROOT + GET_DATA_CONFIG;
    }


}
