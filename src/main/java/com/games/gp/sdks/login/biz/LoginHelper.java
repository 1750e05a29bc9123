/*
 * Stores and reads the last login platform and user ID in the app's private SharedPreferences
 * file, which is named after the package, under two fixed keys.
 */
package com.games.gp.sdks.login.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.login.plats.LoginPlat;

public class LoginHelper {

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    public static void setLastLoginType(Context context, LoginPlat plat, String platId) {
        // The platform is stored by enum name so getLastLoginType can read it back with valueOf;
        // apply writes asynchronously.
        getSP(context).edit()
                .putString("_gp_login_type_", plat.name())
                .putString("_gp_login_userId_", platId)
                .apply();
    }

    /**
     * 获取最后一次用户登录方式
     */
    public static LoginPlat getLastLoginType(Context context) {
        String type = getSP(context).getString("_gp_login_type_", "");
        if (TextUtils.isEmpty(type)) {
            return LoginPlat.NULL;
        }
        try {
            // A stored name that matches no LoginPlat constant makes valueOf throw, and that is
            // mapped to NULL like a missing value.
            return LoginPlat.valueOf(type);
        } catch (Exception ex) {
            return LoginPlat.NULL;
        }
    }

    /**
     * 获取最后一次登录的用户ID
     */

    public static String getLastLoginUserId(Context context) {
        return getSP(context).getString("_gp_login_userId_", "");
    }

}
