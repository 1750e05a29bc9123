/*
 * Static entry points into the account logic. Each call builds a fresh UserBiz on the given
 * Context and returns its result, and getUid also looks at the stored last-login record.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.GlobalHelper;

public class UserAPI {

    public static User getCurrent() {
        return Global.curAccount;
    }

    public static Protocol<User> quickReg(Context context) {
        UserBiz accountBiz = new UserBiz(context);
        return accountBiz.quickReg();
    }

    public static Protocol<User> login(Context context, String username) {
        UserBiz accountBiz = new UserBiz(context);
        return accountBiz.login(username);
    }

    public static User getLastLoginRecord(Context context) {
        UserBiz accountBiz = new UserBiz(context);
        return accountBiz.getLastLoginRecord();
    }

    public static String getUid() {
        try {
            User account = getCurrent();
            if (account == null) {
                // With no current account, falls back to the stored last-login record, using the
                // current activity as the Context.
                account = new UserBiz(GlobalHelper.getmCurrentActivity()).getLastLoginRecord();
            }
            if (account != null) {
                return String.valueOf(account.uid);
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
