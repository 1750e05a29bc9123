package com.obtalor.wxsdk;

/**
 * Share state that WXApi fills in before it opens the WeChat share screen. The ids start empty and
 * are read once from the manifest and the cha.chg asset.
 */
public class Global {
    public static String appId = "";
    public static String gameId = "";
    public static String channelId = "";
    public static String callbackName = "";
    public static String shareReward = "";
    /**
     * Unlike the other fields, shareApp starts null rather than empty, so readers must check for
     * null.
     */
    public static String shareApp = null;
    public static boolean isShare = false;
    public static boolean isShareFriend = false;
}
