package com.games.gp.sdks.login.models;

import com.games.gp.sdks.login.plats.LoginPlat;

/**
 * A login result: the platform, its status, a message and the platform user ID.
 */
public class LoginResultMsg {
    public LoginPlat mPlat;
    /**
     * Starts as FAIL with an empty message and platID until the login fills them in.
     */
    public LoginStatus status = LoginStatus.FAIL;
    public String message = "";
    public String platID = "";

    public LoginResultMsg(LoginPlat plat) {
        mPlat = plat;
    }
}
