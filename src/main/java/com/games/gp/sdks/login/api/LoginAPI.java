/*
 * Entry point for the login flow. It reads the last saved platform and user ID through LoginHelper
 * and, when both are present, reports success to the caller straight away. Otherwise it opens
 * LLoginDialog, saves the platform and ID on a successful result, and passes every dialog result
 * on to the caller.
 */
package com.games.gp.sdks.login.api;

import android.content.Context;
import android.text.TextUtils;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.login.biz.LoginHelper;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.models.LoginStatus;
import com.games.gp.sdks.login.plats.LoginPlat;
import com.games.gp.sdks.login.ui.dialog.LLoginDialog;

public class LoginAPI {

    /**
     * 获取最后一次登录的用户ID
     */
    public static String getLastLoginUserId() {
        // Returns an empty string when no login has been saved.
        return LoginHelper.getLastLoginUserId(GlobalHelper.getmCurrentActivity());
    }

    public static void show(final Action<LoginResultMsg> callback) {
        final Context context = GlobalHelper.getmCurrentActivity();
        LoginPlat plat = LoginHelper.getLastLoginType(context);
        final String userId = LoginHelper.getLastLoginUserId(context);
        // Both checks are needed: a saved platform with an empty ID, or a saved name that no
        // longer parses to a platform, falls through to the dialog. No platform sign-in call is
        // made on this path.
        if (plat != LoginPlat.NULL && !TextUtils.isEmpty(userId)) {
            LoginResultMsg msg = new LoginResultMsg(plat);
            msg.status = LoginStatus.SUCCESS;
            msg.platID = userId;
            if (callback != null) {
                callback.onResult(msg);
            }
        } else {
            // The callback may be null; results are then only saved, never delivered.
            LLoginDialog dialog = new LLoginDialog(context, new Action<LoginResultMsg>() {
                @Override
                public void onResult(LoginResultMsg value) {
                    if (value.status == LoginStatus.SUCCESS) {
                        LoginHelper.setLastLoginType(context, value.mPlat, value.platID);
                    }
                    if (callback != null) {
                        callback.onResult(value);
                    }
                }
            });
            dialog.show();
        }
    }
}
