/*
 * Registers or logs in through the network layer and keeps a local copy of each account. Records
 * live in stores named with URLConfig.getFlag(), so each server root keeps its own set. "splr_"
 * plus the flag maps each username to the account as JSON, and "spv_" plus the flag holds the
 * last-login name under "spllu". Every save also marks that account as last-login. Removing the
 * last-login name promotes the last record in sorted order instead. fastLogin logs in with the
 * stored last-login account or, if there is none, registers a guest. A successful login sets
 * Global.curAccount.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UserBiz {
    private static final String REG_TIME = "regTime";
    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_UID = "uid";

    private Context mContext;
    private UserNet accountNet;

    /**
     * Shared instance handed out by getInstance. Because the constructor is public, callers such
     * as UserAPI build their own separate instances.
     */
    private static UserBiz Instance = null;

    public UserBiz(Context context) {
        mContext = context;
        accountNet = new UserNet ();
    }

    public static UserBiz getInstance(Context context) {
        // A new instance is made only when there is none or its Context is null. Otherwise the
        // Context passed in is ignored and the first one is kept.
        if (Instance == null || Instance.mContext == null) {
            Instance = new UserBiz (context);
        }
        return Instance;
    }

    public Protocol<User> quickReg() {
        try {
            Protocol<User> protocol = accountNet.quickReg();
            // A null reply becomes an empty Protocol, so callers always get an object, and a null
            // body marks failure.
            if (protocol == null) {
                protocol = new Protocol<User> ();
            }
            if (protocol.body != null) {
                saveLastLoginUsername (protocol.body.username);

                // 将游客帐号信息一并保存至账号库中
                saveLoginRecord (protocol.body);

                String username = protocol.body.username;
                // The protocol returned is login's, not the registration's. If login gives no
                // body, the caller sees failure even though the guest record was already stored.
                protocol = login (username);
            }
            return protocol;
        } catch (Exception ex) {
            Logger.printStackTrace (ex);
            // Any exception gives an empty Protocol rather than propagating.
            return new Protocol<User> ();
        }
    }

    public Protocol<User> login(String username) {
        try {
            Protocol<User> protocol = accountNet.login (username);
            if (protocol == null) {
                protocol = new Protocol<User> ();
            } else {
                if (protocol.head != null && protocol.head.status == -1) {// 服务器上不存在该用户，删除本地记录
                    deleteLoginRecord (username);
                }
            }

            // This step also runs after a -1 status if a body came back, in which case the record
            // just deleted is written again.
            if (protocol.body != null) {
                // The server's regTime is replaced with Global.regTime, which fastLogin sets from
                // the stored record first. The username is forced to the requested name so the
                // record key matches it.
                protocol.body.regTime = Global.regTime;
                protocol.body.username = username;
                saveLastLoginUsername (protocol.body.username);
                saveLoginRecord (protocol.body);
                // Set only when a body arrived. This is the account UserAPI.getCurrent returns.
                Global.curAccount = protocol.body;
            }
            return protocol;
        } catch (Exception ex) {
            Logger.printStackTrace (ex);
            return new Protocol<User> ();
        }
    }

    /**
     * The new name comes first and the old name second. Throws NullPointerException if the old
     * name has no stored record or Global.curAccount is null.
     */
    public void updateUsername(String allowedName, String username) {
        changeLoginRecord (username, allowedName);
        Global.curAccount.username = allowedName;
    }

    public void updateNickname(String nickname, String username) {
        // Throws NullPointerException if username has no stored record.
        User account = getLoginRecord (username);
        account.nickname = nickname;
        changeLoginRecord (username, account);

        Global.curAccount.nickname = nickname;
    }

    /**
     * A null newUsername keeps the old name and only rewrites the record.
     */
    private void changeLoginRecord(String oldUsername, String newUsername) {
        User account = getLoginRecord (oldUsername);
        if (newUsername == null) {
            newUsername = oldUsername;
        } else {
            account.username = newUsername;
        }

        // Order matters. The record must be read before deleteLoginRecord removes it. The final
        // save makes the new name last-login, overriding whatever the deletes promoted.
        deleteLastLoginUsername ();
        deleteLoginRecord (oldUsername);

        saveLastLoginUsername (newUsername);
        saveLoginRecord (account);
    }

    private void changeLoginRecord(String oldUserName, User newAccount) {
        if (newAccount == null) {
            return;
        }
        deleteLastLoginUsername ();
        deleteLoginRecord (oldUserName);

        saveLastLoginUsername (newAccount.username);
        saveLoginRecord (newAccount);
    }

    private void saveLastLoginUsername(String username) {
        String type = URLConfig.getFlag();
        String fileName = "spv_"+type;
        // A single value per flag, so each server root tracks its own last login.
        RecordUtil.writeRecord (mContext, fileName, "spllu", username);
    }

    public void saveLoginRecord(User account) {
        if (account != null) {
            String type = URLConfig.getFlag();
            String fileName = "splr_"+type;
            // Keyed by username, so saving an already stored name replaces its entry.
            RecordUtil.writeRecord (mContext, fileName, account.username, convertToAccountJsonStr (account));
            // Every save also makes this account the last-login one.
            saveLastLoginUsername (account.username);
        }
    }

    public User getLoginRecord(String uname) {
        // A null or empty name returns null without reading the store.
        if (uname == null || uname.equals ("")) {
            return null;
        }
        ArrayList<User> accounts = getLoginRecords ();
        if (accounts != null && accounts.size () > 0) {
            for (User account : accounts) {
                if (account.username.equals (uname)) {
                    return account;
                }
            }

        }
        return null;
    }

    public ArrayList<User> getLoginRecords() {
        ArrayList<User> accounts = new ArrayList<User>();
        String type = URLConfig.getFlag();
        String fileName = "splr_"+type;
        // Returns null rather than an empty list when the store holds no records, so callers check
        // for null.
        HashMap<String, String> records = RecordUtil.readAllRecord (mContext, fileName);
        if (records != null && records.size () > 0) {
            Set<Map.Entry<String, String>> set = records.entrySet ();
            Iterator<Map.Entry<String, String>> iterator = set.iterator ();
            while (iterator.hasNext ()) {
                Map.Entry<String, String> entry = iterator.next ();
                User account = convertToAccount (entry.getValue ());
                if (account != null) {
                    accounts.add (account);
                }
            }
            // The order comes from User's own comparison. deleteLastLoginUsername promotes the
            // last element of this order.
            Collections.sort (accounts);
            return accounts;
        } else {
            return null;
        }
    }

    /**
     * Fields missing from the JSON keep User's defaults. A parse error returns null, and
     * getLoginRecords skips that entry.
     */
    private User convertToAccount(String accountJsonStr) {
        try {
            JSONObject entity = new JSONObject (accountJsonStr);
            User account = new User ();
            if (entity.has (PARAM_UID)) {
                account.uid = entity.getInt (PARAM_UID);
            }

            if (entity.has (PARAM_NICKNAME)) {
                account.nickname = entity.getString (PARAM_NICKNAME);
            }
            if (entity.has (PARAM_USERNAME)) {
                account.username = entity.getString (PARAM_USERNAME);
            }
            if (entity.has (REG_TIME)) {
                account.regTime = entity.getLong (REG_TIME);
            }
            return account;
        } catch (Exception ex) {
            Logger.d ("将Json字符串转换为Account类异常");
            Logger.printStackTrace (ex);
            return null;
        }
    }

    private String convertToAccountJsonStr(User account) {
        try {
            JSONObject entity = new JSONObject ();
            entity.put (PARAM_UID, account.uid);
            // The nickname is written only when non-empty, so reading the record back leaves it at
            // User's default.
            if (account.nickname != null && !"".equals (account.nickname)) {
                entity.put (PARAM_NICKNAME, account.nickname);
            }
            entity.put (PARAM_USERNAME, account.username);
            entity.put (REG_TIME, account.regTime);
            return entity.toString ();
        } catch (Exception ex) {
            Logger.d ("将Account类转换为Json字符串异常");
            Logger.printStackTrace (ex);
            // On failure, saveLoginRecord passes this null on as the stored value.
            return null;
        }
    }

    public void deleteLastLoginUsername() {
        String type = URLConfig.getFlag();
        String fileName = "spv_"+type;
        RecordUtil.removeRecord (mContext, fileName, "spllu");
        // After the name is removed, the last record in sorted order becomes last-login. The name
        // stays cleared only when no records remain.
        ArrayList<User> records = getLoginRecords ();
        if (records != null && records.size () > 0) {
            User record = records.get (records.size () - 1);
            if (record != null) {
                saveLastLoginUsername (record.username);
            }
        }
        Logger.d ("deleteLastLoginUsername and replace lastLoginRecord");
    }

    /**
     * Returns null when no last-login name is stored or the name has no matching record.
     */
    public User getLastLoginRecord() {
        String uname = getLastLoginUsername ();
        return getLoginRecord (uname);
    }

    public void deleteLoginRecord(String uname) {
        String type = URLConfig.getFlag();
        String fileName = "splr_"+type;
        RecordUtil.removeRecord (mContext, fileName, uname);
        // The check runs after the removal, so a replacement promoted by deleteLastLoginUsername
        // can never be the record just removed.
        String lastLoginuname = getLastLoginUsername ();
        if (lastLoginuname != null && lastLoginuname.equals (uname)) {
            deleteLastLoginUsername ();
        }
    }

    public String getLastLoginUsername() {
        String type = URLConfig.getFlag();
        String fileName = "spv_"+type;
        return RecordUtil.readRecord (mContext, fileName, "spllu");
    }

    /**
     * Unlike the delete methods, this clears the last-login name without promoting a replacement.
     * It touches only the current flag's stores.
     */
    public void clearAllLoginRecord() {
        String type = URLConfig.getFlag();
        String fileName = "splr_"+type;
        RecordUtil.clearRecord (mContext, fileName);
        RecordUtil.removeRecord (mContext, "spv_"+type, "spllu");
    }

    public Protocol<User> fastLogin() {
        Protocol<User> account = new Protocol<User> ();
        // Goes through UserAPI, which builds new UserBiz instances on this Context, rather than
        // calling this instance's methods.
        account.body = UserAPI.getLastLoginRecord (mContext);
        if (account.body == null) {

            // 本地没有登录记录，快速登录相当于进行快速注册
            Logger.d ("fastLogin : reg");
            // quickReg also logs in, so onRegResult(true) means both registration and login
            // returned a body.
            account = UserAPI.quickReg (mContext);

            if (account != null && account.body != null) {
                GlobalHelper.getConnectImpl ().onRegResult (true);
            } else {
                GlobalHelper.getConnectImpl ().onRegResult (false);
            }
        } else {
            // login overwrites the body's regTime with Global.regTime, so copying the stored value
            // in first keeps it unchanged.
            Global.regTime = account.body.regTime;
            Logger.d ("fastLogin : login use local uname : " + account.body.username);
            account = UserAPI.login (mContext, account.body.username);

            if (account != null && account.body != null) {
                GlobalHelper.getConnectImpl ().onLoginResult (true);
            } else {
                GlobalHelper.getConnectImpl ().onLoginResult (false);
            }
        }
        return account;
    }

    public String updateUser(String nickName, String phoneNumber, String token) {
        // Delegates straight to UserNet without touching the stored records or Global.curAccount.
        return accountNet.updateUser (nickName, phoneNumber, token);
    }

}
