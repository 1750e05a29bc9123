/*
 * Builds the full endpoint addresses for the account code by joining a server root with a relative
 * path. The path constants are concatenated once, when the class initialises, from the private
 * prefixes. Each getter joins its path to SERVER_ROOT at call time, or to LOG_SERVER_ROOT for the
 * recharge log, so a reassigned root is seen by every later call. getFlag and getActivityUrl parse
 * SERVER_ROOT itself. UserBiz puts getFlag's result into its record file names, so changing the
 * root also changes which stored logins are found.
 */
package com.games.gp.sdks.account;

import android.text.TextUtils;

public class URLConfig {
    /**
     * Public and not final, so it can be replaced at run time. The getters read it on every call.
     * It must end with '/', because the paths are appended with no separator of their own.
     */
    public static String SERVER_ROOT = "https://api.gameserver.example/";
    
    /**
     * Only getUrlAddRechargeLog reads this root. It starts equal to SERVER_ROOT but can be set
     * apart from it.
     */
    public static String LOG_SERVER_ROOT = "https://api.gameserver.example/"; // 日志服

    private static String ACCOUNT_CONTROL = "user/";
    private static String BIG_BEAR_CONTROL = "bigbear/";

    /**
     * Cached activity address. Empty means it has not been built yet, so the next getActivityUrl
     * call derives it from SERVER_ROOT.
     */
    private static String URL_NEW_ACTIVITY = "";

    public static String getActivityUrl(){
        // The address is built only once. Later calls return the cached value even if SERVER_ROOT
        // has changed, unless setActivityUrl resets it to null or "" (TextUtils.isEmpty treats
        // both as empty).
        if(TextUtils.isEmpty(URL_NEW_ACTIVITY)){
            // 跳过 "https://" 前缀，取第一个 "." 之前的主机前缀
            int end = SERVER_ROOT.indexOf(".");
            // substring throws if the first '.' in SERVER_ROOT lies before index 8 or is missing
            // (indexOf returns -1). replace removes every "api" in the prefix, so "api" becomes ""
            // and "apitest" becomes "test".
            String address = SERVER_ROOT.substring(8,end).replace("api","");
            URL_NEW_ACTIVITY = "https://gameh5"+address+".gameserver.example/";
        }

        return URL_NEW_ACTIVITY;
    }

    public static void setActivityUrl(String url){
        // Overrides the derived address. Passing null or "" makes the next getActivityUrl call
        // derive it again from SERVER_ROOT.
        URL_NEW_ACTIVITY = url;
    }

    /**
     * Returns the host text from just after "//" up to and including the first '.'. For example, a
     * root whose host starts with "api." gives "api.".
     */
    public static String getFlag(){
        // The leading unary plus has no effect. start is the index just past "//", which is 8 for
        // an https root.
        int start = +SERVER_ROOT.indexOf("//")+"//".length();
        // The +1 keeps the '.' in the result. If there is no '.' after "//", end falls below start
        // and substring throws.
        int end = SERVER_ROOT.indexOf(".")+1;
        return SERVER_ROOT.substring(start,end);
    }

    public static String URL_GET_LOG_INIT = BIG_BEAR_CONTROL + "getLogInit";
    public static String URL_GET_CDKEY_GOODS = BIG_BEAR_CONTROL + "getCDKey";

    public static String URL_GET_PACKS_LIST = "paramConfig/get";
    public static String URL_QUICK_REG = ACCOUNT_CONTROL + "quickReg";
    public static String URL_USER_LOGIN = ACCOUNT_CONTROL + "login";
    public static String URL_GET_MAIL_LIST = "game/getMailList";
    /**
     * The same path as ACCOUNT_CONTROL + "updateUser", written out in full.
     */
    public static String URL_UPDATE_USER = "user/updateUser";

    //参数列表
    public static String URL_GET_ALL_PARAM = "game/getAllParam";

    //获取充值下发订单
    public static String URL_ADD_RECHARGE_LOG = BIG_BEAR_CONTROL + "addRechargeLog";

    //排行榜
    public static String URL_UPLOAD_RANK_SCORE = "ranks/setRanks";
    public static String URL_GET_RANK_DATA = "ranks/getRanks";
    public static String URL_UPLOAD_USER_RANK_INFO = "ranks/uploadUserInfo";


    // servlet 接口
    // 存档相关
    private static String COMMON_PVP_RANK_SCRIPT = "commonpvp/";
    /**
     * The archive, rank, rival and near-user paths share the commonpvp/ prefix with the
     * generic-interface and filter paths below.
     */
    public static String URL_COMMON_PVP_RANK_setArchive = COMMON_PVP_RANK_SCRIPT + "setArchive";
    public static String URL_COMMON_PVP_RANK_getArchive = COMMON_PVP_RANK_SCRIPT + "getArchive";
    public static String URL_COMMON_PVP_RANK_getRank = COMMON_PVP_RANK_SCRIPT + "getRank";
    public static String URL_COMMON_PVP_RANK_setRank = COMMON_PVP_RANK_SCRIPT + "setRank";
    public static String URL_COMMON_PVP_RANK_getPvpRival = COMMON_PVP_RANK_SCRIPT + "getRival";
    public static String URL_COMMON_PVP_RANK_getNearUsers = COMMON_PVP_RANK_SCRIPT + "getNearUsers";

    // 关卡相关
    private static String COMMON_RANK_SCRIPT = "ranks/";
    /**
     * The same path as URL_UPLOAD_RANK_SCORE, so getURL_COMMON_RANK_setRanks and
     * getUrlUploadRankScore always return the same address. getRanks below likewise matches
     * URL_GET_RANK_DATA.
     */
    public static String URL_COMMON_RANK_setRanks = COMMON_RANK_SCRIPT + "setRanks";
    public static String URL_COMMON_RANK_getRanks = COMMON_RANK_SCRIPT + "getRanks";
    public static String URL_COMMON_RANK_getR = COMMON_RANK_SCRIPT + "getR";

    // 玩法通用接口
    public static String URL_COMMON_PVP_RANK_commonInterface = COMMON_PVP_RANK_SCRIPT + "commonInterface";

    // 过滤词
    public static String URL_COMMON_PVP_FILTER = COMMON_PVP_RANK_SCRIPT + "filter";

    // 擂台赛
    private static String ARENA = "arena/";
    public static String URL_GET_ARENA_LIST = ARENA + "list";
    public static String URL_GET_ARENA_RIVAL = ARENA + "rival";
    public static String URL_SUB_ARENA_RESULT = ARENA + "result";

    // URL_GET_LOG_INIT
    public static String getUrlGetLogInit() {
        return SERVER_ROOT + URL_GET_LOG_INIT;
    }

    // URL_GET_CDKEY_GOODS
    public static String getUrlGetCdkeyGoods() {
        return SERVER_ROOT + URL_GET_CDKEY_GOODS;
    }

    public static String getUrlGetPacksList() {
        return SERVER_ROOT + URL_GET_PACKS_LIST;
    }

    public static String getUrlQuickReg() {
        return SERVER_ROOT + URL_QUICK_REG;
    }

    public static String getUrlUserLogin() {
        return SERVER_ROOT + URL_USER_LOGIN;
    }

    public static String getUrlGetMailList() {
        return SERVER_ROOT + URL_GET_MAIL_LIST;
    }

    public static String getUrlDelMail() {
        // The only getter whose path is a literal rather than a field.
        return SERVER_ROOT + "game/rmMail";
    }

    public static String getUrlUpdateUser() {
        return SERVER_ROOT + URL_UPDATE_USER;
    }

    public static String getUrlGetAllParam() {
        return SERVER_ROOT + URL_GET_ALL_PARAM;
    }

    public static String getUrlAddRechargeLog(){
        // Joined to LOG_SERVER_ROOT rather than SERVER_ROOT, so this request follows the log root.
        return LOG_SERVER_ROOT + URL_ADD_RECHARGE_LOG;
    }


    //排行榜
    public static String getUrlUploadRankScore(){
        return SERVER_ROOT + URL_UPLOAD_RANK_SCORE;
    }

    public static String getUrlGetRankData(){
        return SERVER_ROOT + URL_GET_RANK_DATA;
    }

    public static String getUrlUploadUserRankInfo(){
        return SERVER_ROOT + URL_UPLOAD_USER_RANK_INFO;
    }


    /**
     * servlet 接口
     */
    // 存档相关
    public static String getURL_COMMON_PVP_RANK_setArchive() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_setArchive;
    }

    public static String getURL_COMMON_PVP_RANK_getArchive() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_getArchive;
    }

    public static String getURL_COMMON_PVP_RANK_getRank() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_getRank;
    }

    public static String getURL_COMMON_PVP_RANK_setRank() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_setRank;
    }

    public static String getURL_COMMON_PVP_RANK_getPvpRival() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_getPvpRival;
    }

    public static String getURL_COMMON_PVP_RANK_getNearUsers() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_getNearUsers;
    }

    // 关卡相关
    public static String getURL_COMMON_RANK_setRanks() {
        return SERVER_ROOT + URL_COMMON_RANK_setRanks;
    }

    public static String getURL_COMMON_RANK_getRanks() {
        return SERVER_ROOT + URL_COMMON_RANK_getRanks;
    }

    public static String getURL_COMMON_RANK_getR100() {
        return SERVER_ROOT + URL_COMMON_RANK_getR;
    }

    // 玩法通用接口
    public static String getURL_COMMON_PVP_RANK_commonInterface() {
        return SERVER_ROOT + URL_COMMON_PVP_RANK_commonInterface;
    }

    // 过滤词
    public static String getURL_COMMON_PVP_Filter() {
        return SERVER_ROOT + URL_COMMON_PVP_FILTER;
    }

    // 擂台赛
    public static String getURL_GET_ARENA_List() {
        return SERVER_ROOT + URL_GET_ARENA_LIST;
    }

    public static String getURL_GET_ARENA_Rival() {
        return SERVER_ROOT + URL_GET_ARENA_RIVAL;
    }

    public static String getURL_SUB_ARENA_Result() {
        return SERVER_ROOT + URL_SUB_ARENA_RESULT;
    }

}
