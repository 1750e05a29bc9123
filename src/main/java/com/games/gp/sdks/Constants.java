/*
 * SDK-wide constants plus a few mutable static flags: directory path builders, preference file and
 * key names, asset zip names, and default page paths. Directory paths nest under a root built from
 * a fixed folder plus the current activity's package name, with app resources under /app/ and user
 * data under /users/. When GlobalHelper has no current activity the root is empty, so every path
 * becomes root-relative; for example, getConfigPath then returns "/users/configs/".
 */
package com.games.gp.sdks;

import android.app.Activity;

public class Constants {
    /**
     * Mutable statics that no code in this class reads; isSendLog starts true.
     */
    public static String logInitJson = "";
    public static int[] arrLogInit = null;
    public static boolean isSendLog = true;

    private static String getPathRoot() {
        Activity activity = GlobalHelper.getmCurrentActivity();
        if (activity == null)
            return "";
        return ".globalmobigame/" + activity.getPackageName();
    }

    private static String getAppPath() {
        return getPathRoot() + "/app/";
    }

    private static String getBasePath() {
        return getPathRoot() + "/users/";
    }

    /**
     * For package p this gives ".globalmobigame/p/app/webPage/".
     */
    public static String getWebPagePath() {
        return getAppPath() + WEBPAGE;
    }

    static public String getAdPicPath() {
        return getAppPath() + PIC;
    }

    static public String getAppIconPath() {
        return getAppPath() + ICON;
    }

    /**
     * VIDEO has no trailing slash, so this path ends in "video" rather than "video/", unlike the
     * other app folders.
     */
    public static String getAppVideoPath() {
        return getAppPath() + VIDEO;
    }

    /**
     * Records, configs and downloads sit under /users/, e.g. ".globalmobigame/p/users/records/".
     */
    public static String getRecordPath() {
        return getBasePath() + "records/";
    }

    public static String getConfigPath() {
        return getBasePath() + "configs/";
    }

    public static String getDownloadingPath() {
        return getBasePath() + "download/";
    }

    /**
     * 文件夹名称
     */
    private static final String WEBPAGE = "webPage/";// html页面
    private static final String PIC = "pic/";// 广告页面资源图片的存放路径
    private static final String ICON = "icon/";// APP Icon图片的存放路径
    private static final String VIDEO = "video";// 视频文件的存放路径

    /**
     * 存储 活动广告、下载管理的记录信息、遥控器、商店等数据存储的sp来源
     */
    public final static String SP_MAIL_FILE = "mail_file";// 消息存储文件夹名称
    public final static String SP_MAIL_KEY = "mail";// 保存消息的key
    public final static String SP_DELETE_MAIL_ID_KEY = "delete_mail_id";// 要删除的消息id
    public final static String SP_TOKEN_RECORD = "sptr";// 统计token的缓存

    /**
     * These strings name preference files, keys and stored files. Renaming one means data saved
     * under the old name is no longer found by code that uses the new name.
     */
    public static final String RECORD_SUFFIX = ".rd";
    public static final String SP_WEBPAGE_FILE = "webpage";
    public static final String SHOW_AD = "show_ad";
    public static final String SP_KEY_WEBPAGE = "web_page";
    public static final String SP_VARIABLE = "spv";
    public static final String SP_LOGIN_RECORD = "splr";
    public static final String USER_SEX_FILE = "user_sex_file";// 性别设置
    public static final String USER_SEX_KEY = "user_sex";

    /** 本地存储文件名 */
    public static final String INIT_AD_FILE = "init_ad_file";
    /**
     * Storage file names; the matching keys follow in the next group.
     */
    public static final String ACTIVITY_AD_FILE = "activity_ad_file";
    public static final String FILE_INFOS = "file_infos";
    public static final String LOGIN_TYPE_FILE = "login_type_file";
    public static final String AD_PIC_FILE = "adpic";

    /** 本地存储文件key */
    public static final String INIT_AD_KEY = "init_ad";
    public static final String ACTIVITY_AD_KEY = "activity_ad";
    public static final String AD_PIC_RESOURCE = "ad_pic_resource";
    public static final String HOME_PAGE_URL = "home_page_url";
    public static final String PARAM_KEYS = "param_key";
    public static final String PARAM_VALUES = "param_values";
    /**
     * 登录类型
     */
    public static final String LOGIN_VERSIONCODE_KEY = "login_versioncode_key";
    public static final String LOGIN_CHANNELID_KEY = "login_channelid_key";
    public static final String LOGIN_APPID_KEY = "login_appid_key";
    public static final String SP_KEY_LAST_LOGIN_USERNAME = "spllu";

    /** 本地存储压缩包名称  */
    public static final String ZIP_AWARD_DEFAULT = "award.zip";
    public static final String ZIP_LOAD_ERROR = "error.zip";//加载失败默认页


    /**是否需要再次拼接html页面资源定位符*/
    public static boolean isNeedFrame = true;
    /**是否调用旧接口*/
    public static int api = 2;

    /**
     * 默认的广告 ：
     */
    public final static String URL_AWARD_DEFAULT_PAGE = "award/shiwu.html";// 默认的活动广告
    /**
     * Both default pages are relative paths ending in .html.
     */
    public final static String URL_LOAD_ERROR = "error/error.html";
}
