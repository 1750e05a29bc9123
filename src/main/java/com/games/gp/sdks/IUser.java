package com.games.gp.sdks;

import com.games.gp.sdks.account.SDKCallbackInf;

/**
 * The user side of the SDK: host, login, user info, CD keys, packs list, ad and activity pages,
 * ranks, mail and the server addresses other modules post to.
 */
public interface IUser {
    /**
     * Answers through the callback, not a return value, unlike the String methods below.
     */
    void checkHost(Action<Boolean> callback);

    void setHost(String host);

    void doInit(SDKCallbackInf callbackInf);

    boolean userLogin();

    boolean forceLogin();

    boolean forceParamConfig();

    boolean forcePayCheck();

    String getUserId();

    String getNickName();

    long getRegTime();

    String getUUID();

    String updateUserInfo(String phone, String nickname);

    String getCDKey(String key, boolean sendToGame);

    String getParamConfig();

    void getAdPage();

    boolean getActivityPage();

    String uploadRankScore(int rankScore);

    String getRanksData();

    String uploadUserRankData();

    /**
     * The mail dialog's outcome arrives through the callback.
     */
    void showMailDialog(Action<Boolean> callback);

    int getNeverReadMailNum();

    String getMailList();

    String delMail(String mailIds);

    String getAdUrl();

    String getPayCheckUrl();
}
