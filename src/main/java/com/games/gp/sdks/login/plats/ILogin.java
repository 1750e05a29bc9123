package com.games.gp.sdks.login.plats;

import android.app.Activity;
import android.content.Context;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.login.models.LoginResultMsg;

/**
 * Contract each login platform implements; doLogin reports its result asynchronously through the
 * callback.
 */
public interface ILogin {

    /**
     * 是否可用，全部填true
     *
     * @param context
     * @return
     */

    boolean canLogin(Context context);


    /**
     * 获取用户唯一ID
     *
     * @param context
     * @return
     */
    String getUserId(Context context);

    /**
     * 调起Login
     *
     * @param activity
     * @param call
     */
    void doLogin(Activity activity, Action<LoginResultMsg> call);

}
