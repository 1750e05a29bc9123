/*
 * Implements IUser over the account server. Most calls post JSON through GPHttp and either return
 * the answer text or act on it when its status field is 1. doInit stores the game callback that
 * later calls use to push results to the game; until then those pushes are skipped. The mail calls
 * share the MailBiz singleton, its mailList and its stored "delete_mail_id" list with the mail
 * dialog.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.Constants;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.IUser;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.account.biz.ActivityCenterBiz;
import com.games.gp.sdks.account.net.HostUtils;
import com.games.gp.sdks.fcm.FCMTokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The default user: registers or logs in on the game's server and answers the other IUser calls.
 */
public class UserImpl implements IUser {

    /**
     * The context follows whichever activity GlobalHelper holds as current, so it can differ
     * between calls.
     */
    private static Context getContext() {
        return GlobalHelper.getmCurrentActivity();
    }

    @Override
    public void checkHost(Action<Boolean> callback) {
        ArrayList<String> domains = new ArrayList<String>();
        domains.add(URLConfig.SERVER_ROOT);
        // Only the configured root is offered to switchHost, which reports its outcome through the
        // callback.
        HostUtils.switchHost(callback, domains);
    }

    @Override
    public void setHost(String host) {
        URLConfig.SERVER_ROOT = host;
    }

    @Override
    public void doInit(SDKCallbackInf callbackInf) {
        // Pushes to the game (mail count, pack list, CD key, rewards) go through this stored
        // callback. A second doInit replaces it.
        SDKCallbacks.mCallback = callbackInf;
        // The timed mail refresh runs on a looper thread of its own, as each refresh posts to the server.
        final MailBiz mailBiz = MailBiz.getInstance();
        HandlerThread mailThread = new HandlerThread("mail");
        mailThread.start();
        new Handler(mailThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                mailBiz.timerGetMail("");
            }
        });
    }

    /**
     * Registers on the first run, logs the stored user in later; then fetches the log switches.
     * True when the server gave a user back.
     */
    @Override
    public boolean userLogin() {
        // fastLogin chooses between registering and logging in. getLogInit runs whatever the
        // outcome, before the result is checked.
        Protocol<User> protocol = UserBiz.getInstance(getContext()).fastLogin();
        getLogInit();
        if (protocol == null || protocol.body == null) {
            return false;
        }
        // A push token that came before the player had an id goes up now.
        FCMTokenManager.doUploadToken(getContext(), null);
        return true;
    }

    /**
     * The log switches: "data" holds one 0/1 flag per log type, type 1 first.
     */
    private void getLogInit() {
        try {
            String ret = GPHttp.postString(URLConfig.getUrlGetLogInit(), "", null);
            JSONObject json = new JSONObject(ret);
            if (json.optInt("status", 0) != 1) {
                return;
            }
            // For example, data [1,0,1] turns log types 1 and 3 on and type 2 off.
            JSONArray data = json.getJSONArray("data");
            int[] arr = new int[data.length()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = data.getInt(i);
            }
            // Both Constants fields are set only after every entry has parsed. A failed post, a
            // bad status or a bad entry leaves the previous switches in place.
            Constants.logInitJson = ret;
            Constants.arrLogInit = arr;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * These answers are fixed: no forced login, no forced param config, and always a pay check.
     */
    @Override
    public boolean forceLogin() {
        return false;
    }

    @Override
    public boolean forceParamConfig() {
        return false;
    }

    @Override
    public boolean forcePayCheck() {
        return true;
    }

    @Override
    public String getUserId() {
        return UserAPI.getUid();
    }

    @Override
    public String getNickName() {
        User user = UserAPI.getCurrent();
        if (user == null || user.nickname == null) {
            return "";
        }
        return user.nickname;
    }

    @Override
    public long getRegTime() {
        return Global.regTime;
    }

    @Override
    public String getUUID() {
        return Tools.getUuid();
    }

    @Override
    public String updateUserInfo(String phone, String nickname) {
        return UserBiz.getInstance(getContext()).updateUser(nickname, phone, "");
    }

    /**
     * The server's answer for the key; with sendToGame the game also gets it through onGotCDKey.
     */
    @Override
    public String getCDKey(String key, boolean sendToGame) {
        // If building the request fails, ret stays "", and that empty text is still what the game
        // gets when sendToGame is set.
        String ret = "";
        try {
            JSONObject params = new JSONObject();
            params.put("cdkey", key);
            ret = GPHttp.postString(URLConfig.getUrlGetCdkeyGoods(), "", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (sendToGame && SDKCallbacks.mCallback != null) {
            SDKCallbacks.mCallback.onGotCDKey(ret);
        }
        return ret;
    }

    /**
     * The packs list, handed to the host and to the game; "" unless the server answers status 1.
     */
    @Override
    public String getParamConfig() {
        try {
            String ret = GPHttp.postString(URLConfig.getUrlGetPacksList(), "", null);
            // An unparsable answer falls into the catch and also yields "".
            if (new JSONObject(ret).optInt("status", 0) != 1) {
                return "";
            }
            // The host connector is told before the game, and either one may be absent.
            if (GlobalHelper.getConnectImpl() != null) {
                GlobalHelper.getConnectImpl().onGotPacksList(ret);
            }
            if (SDKCallbacks.mCallback != null) {
                SDKCallbacks.mCallback.onGotPackListData(ret);
            }
            return ret;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    /**
     * Fetches the ad page params on the pool; the icon and the activity list go to
     * ActivityCenterBiz.
     */
    @Override
    public void getAdPage() {
        // Runs on the shared pool, so getAdPage returns at once and its results appear only in
        // ActivityCenterBiz.
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String ret = GPHttp.postString(URLConfig.getUrlGetAllParam(), "", null);
                    JSONObject json = new JSONObject(ret);
                    if (json.optInt("status", 0) != 1) {
                        return;
                    }
                    ActivityCenterBiz.getInstance().getActIcon(json);
                    ActivityCenterBiz.getInstance().getActData(json.optJSONArray("data"));
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Opens the activity page with the user and the player data as its params.
     */
    @Override
    public boolean getActivityPage() {
        String url = URLConfig.getActivityUrl();
        // With no activity URL configured, nothing opens and false is returned.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        try {
            JSONObject data = getUserParams();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                param.put(key, data.getString(key));
            }
        } catch (Exception e) {
            // A failure while copying is logged, and the page still opens with the pairs copied so
            // far, possibly none.
            Logger.printStackTrace(e);
        }
        Tools.showWebViewByDialog(url, param);
        return true;
    }

    /**
     * The user and the player data (Global.activityData) that the rank and activity posts carry.
     */
    private JSONObject getUserParams() throws Exception {
        // Numbers are sent as strings, so a level of 5 goes as "5", and a null drop count or data
        // goes as "". A null Global.activityData throws here, and both callers catch it.
        ActivityData data = Global.activityData;
        JSONObject params = new JSONObject();
        params.put("uid", getUserId());
        params.put("nickname", getNickName());
        params.put("score", "" + data.getScore());
        params.put("level", "" + data.getLevel());
        params.put("dayCharge", "" + data.getDayCharge());
        params.put("totalPrice", "" + data.getTotalPrice());
        params.put("dropCount", data.getDropCount() == null ? "" : data.getDropCount());
        params.put("data", data.getData() == null ? "" : data.getData());
        return params;
    }

    @Override
    public String uploadRankScore(int rankScore) {
        try {
            JSONObject params = new JSONObject();
            params.put("score", rankScore);
            params.put("nickname", getNickName());
            return GPHttp.postString(URLConfig.getUrlUploadRankScore(), "", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    @Override
    public String getRanksData() {
        return GPHttp.postString(URLConfig.getUrlGetRankData(), "", null);
    }

    /**
     * Posts the player data and the game's user data.
     */
    @Override
    public String uploadUserRankData() {
        try {
            JSONObject params = getUserParams();
            // Without a game callback, userData is sent as "".
            params.put("userData", SDKCallbacks.mCallback == null ? "" : SDKCallbacks.mCallback.getUserData());
            return GPHttp.postString(URLConfig.getUrlUploadUserRankInfo(), "", params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    @Override
    public void showMailDialog(final Action<Boolean> callback) {
        // The caller's Action gets true when this listener is told of the close.
        MailBiz.showMailDialog(new MailCloseListener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    @Override
    public int getNeverReadMailNum() {
        // The stored mails are reloaded first, so the count reflects any state written since the
        // last load.
        MailBiz.getInstance().loadData();
        return MailBiz.getInstance().getNeverReadMailNum();
    }

    /**
     * Fetches the mails, merges them with the stored ones, tells the game the unread count and
     * returns the merged list.
     */
    @Override
    public String getMailList() {
        MailBiz biz = MailBiz.getInstance();
        try {
            String ret = GPHttp.postString(URLConfig.getUrlGetMailList(), "", null);
            JSONObject json = new JSONObject(ret);
            // A failed post or a status other than 1 skips the merge, so the stored mails are
            // still returned.
            if (json.optInt("status", 0) == 1) {
                biz.getMailList(json.optJSONArray("data"));
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        // Reloading after the merge makes the count and the returned list both come from what is
        // stored.
        biz.loadData();
        if (SDKCallbacks.mCallback != null) {
            SDKCallbacks.mCallback.onMailCountChanged(biz.getNeverReadMailNum());
        }
        // The new Mail is used only to reach the list-to-JSON method. A null list gives "[]".
        return new Mail().toJson(biz.mailList);
    }

    @Override
    public String delMail(String mailIds) {
        try {
            JSONObject params = new JSONObject();
            params.put("ids", mailIds);
            String ret = GPHttp.postString(URLConfig.getUrlDelMail(), "", params);
            // Local state changes only after the server answers status 1. Otherwise its answer is
            // returned without touching local state.
            if (new JSONObject(ret).optInt("status", 0) == 1) {
                // The ids ([{"id":n}]) join the stored "delete_mail_id" list that MailBiz leaves out.
                MailBiz biz = MailBiz.getInstance();
                // Loading first means the list trimmed below is the stored one.
                biz.loadData();
                String stored = biz.spf.getString("delete_mail_id", "");
                // An empty stored value starts a new array.
                JSONArray delIds = new JSONArray(TextUtils.isEmpty(stored) ? "[]" : stored);
                JSONArray ids = new JSONArray(mailIds);
                for (int i = 0; i < ids.length(); i++) {
                    int id = ids.getJSONObject(i).getInt("id");
                    delIds.put(new JSONObject().put("id", id));
                    // A copy is iterated, so every mail with a matching id can be removed from
                    // mailList inside the loop.
                    for (Mail mail : new ArrayList<>(biz.mailList)) {
                        if (mail.id == id) {
                            biz.mailList.remove(mail);
                        }
                    }
                }
                biz.spf.edit().putString("delete_mail_id", delIds.toString()).apply();
                biz.saveMailState();
            }
            return ret;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    @Override
    public String getAdUrl() {
        // Both of these URLs come from URLConfig in com.games.gp.sdks, not the URLConfig of this
        // package.
        return com.games.gp.sdks.URLConfig.getUrlPushData();
    }

    @Override
    public String getPayCheckUrl() {
        return com.games.gp.sdks.URLConfig.getUrlPaycheck();
    }
}
