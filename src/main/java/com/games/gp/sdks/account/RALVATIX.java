/*
 * Static bridge that Unity game code calls to reach the SDK's account, mail, rank, gift-code,
 * Facebook, review, push, remote-config and dialog features. Most calls run their work on a new
 * thread or the shared thread pool and return the result by sending a string to a named Unity
 * GameObject through UnityHelper.UnitySendMessage, so Unity-side callers never block. initAPI must
 * run first: it stores the orientation, sets up logging, hands the callback adapter to the user
 * implementation, caches the app id, starts login (which then requests the ad page), starts
 * payment, fetches the param config and asks Play for review info. Static state shared across
 * calls includes the cached app id, the one-shot ad page flag, the review manager and info, the
 * cached help and about strings and a Handler per Activity.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.IUser;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.PermissionUtils;
import com.games.gp.sdks.PlatManager;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.fcm.FCMTokenManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.ui.ComplaintDialog;
import com.games.gp.sdks.ui.TipsDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static members; nothing here needs an instance.
 */
public class RALVATIX {
    /**
     * Cached numeric app id; -1 means not yet resolved, so getAppId keeps retrying until a parse
     * succeeds.
     */
    private static int mAppId = -1;

    /**
     * One-shot guard for getAdPage; it is set before the network check, so a call made while
     * offline also stops every later call in this process.
     */
    private static boolean hasRequestedAdPage = false;

    /**
     * Orientation passed to initAPI; it is stored here but not read anywhere in this class.
     */
    public static boolean staIshorizontal = false;

    /**
     * The only message code the Handlers from getHandler act on; the message obj is shown as a
     * long toast.
     */
    public static final int MSG_SHOW_TOAST = 100;

    private static final int MSG_SHOW_INIT_AD = 8;

    /**
     * Created in initAPI and read by jumpToGP; stays null until initAPI has run.
     */
    private static ReviewManager reviewManager;

    /**
     * Filled asynchronously only when requestReviewFlow succeeds; while it is null, jumpToGP logs
     * and does nothing.
     */
    private static ReviewInfo reviewInfo;

    /**
     * Looks up the implementation from GlobalHelper on each call instead of caching it. Only
     * doLoginLogic and getAdPage check it for null; every other caller assumes it exists.
     */
    private static IUser getUserImpl() {
        return GlobalHelper.getUserImpl();
    }

    /*初始化 （参数中类名的含义：Unity端传来的GameObject名字）*/
    public static void initAPI(final Activity mContext, boolean _isHorizontal,
                               final SDKGetterInf getter, final String infImplName) {
        // Adapter that turns each SDKCallbackInf event into a Unity message to the GameObject
        // named infImplName, using the callback's own name as the Unity method. The three data
        // getters instead delegate to the optional getter.
        SDKCallbackInf infImpl = new SDKCallbackInf() {
            //mail
            @Override
            public void onMailCountChanged(int mailCount) {
                // An empty or null GameObject name means Unity has no receiver, so the event is
                // dropped; every send-style callback below repeats this guard.
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "onMailCountChanged", "" + mailCount);
            }

            //邮件送道具
            @Override
            public void giveUserReward(String jsonString) {
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "giveUserReward", jsonString);
            }

            //减道具
            @Override
            public void reduceUserItems(String jsonString) {
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "reduceUserItems", jsonString);
            }

            //通用调用
            @Override
            public void commonMethod(String method, String param) {
                if (TextUtils.isEmpty(infImplName)) return;
                // Packs both strings into one JSON payload, e.g. method "open", param "x" gives
                // {"method":"open","param":"x"}. A put failure is swallowed, so a partial object
                // can still be sent.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("method", method);
                    obj.put("param", param);
                } catch (Exception e) {
                }
                UnityHelper.UnitySendMessage(infImplName, "commonMethod", obj.toString());
            }

            //获取礼包列表数据
            @Override
            public void onGotPackListData(String jsonString) {
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "onGotPackListData", jsonString);
            }

            //获取礼包CD Key
            @Override
            public void onGotCDKey(String key) {
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "onGotCDKey", key);
            }

            //跳转页面
            @Override
            public void jumpPage(String json) {
                if (TextUtils.isEmpty(infImplName)) return;
                UnityHelper.UnitySendMessage(infImplName, "jumpPage", json);
            }

            @Override
            public String getUserData() {
                // With no getter, callers get an empty string rather than null.
                if (getter == null) {
                    return "";
                }
                return getter.getUserData();
            }

            @Override
            public ActivityData GetActivityNeedData() {
                if (getter == null) {
                    // Unlike the two string getters, this one returns null when no getter was
                    // supplied.
                    return null;
                }
                return getter.GetActivityNeedData();
            }

            @Override
            public String GetActivityNeedDataJson() {
                if (getter == null) {
                    return "";
                }
                return getter.GetActivityNeedDataJson();
            }

            @Override
            public void UseUIMode(int screenMode) {
                if (TextUtils.isEmpty(infImplName)) return;
                // The int is sent as its decimal text, e.g. 2 becomes "2".
                UnityHelper.UnitySendMessage(infImplName, "UseUIMode", "" + screenMode);
            }
        };

        // All remaining setup is shared with callers that supply their own SDKCallbackInf.
        initAPI(mContext, _isHorizontal, infImpl);
    }

    /*初始化*/
    public static void initAPI(final Activity mContext, boolean _isHorizontal,
                               final SDKCallbackInf infImpl) {

        Log.e("Unity", "initAPI " + _isHorizontal);
        staIshorizontal = _isHorizontal;
        Logger.initLog(mContext);
        // The callback adapter is registered before the login thread starts, so login and later
        // events can report through it.
        getUserImpl().doInit(infImpl);
        // Called only to warm the mAppId cache; the return value is discarded here.
        getAppId();
        // Login runs on a background thread. The ad page is requested only once login finishes,
        // either because it succeeded or because the implementation does not force login.
        doLoginLogic(new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                try {
                    // Any exception from the ad page request is printed and swallowed so it cannot
                    // kill the login thread.
                    getAdPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Payment setup and the param config fetch start right away and do not wait for login to
        // finish.
        Payment.InitPay(mContext);
        getPacksList();
        // Create the ReviewManager instance
        reviewManager = ReviewManagerFactory.create(GlobalHelper.getmCurrentActivity());

        // Request a ReviewInfo object from the ReviewManager
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // The result arrives later; until it succeeds, reviewInfo stays null and jumpToGP is a
        // no-op. A failed request is only logged and is not retried.
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // We can get the ReviewInfo object
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    Logger.e("reviewManager.requestReviewFlow success");
                } else {
                    // There was some problem, continue regardless of the result.
                    Logger.e("reviewManager.requestReviewFlow fail");
                }
            }
        });
    }

    /**
     * Runs userLogin on a new thread. If login is forced and fails, it shows a Retry dialog on the
     * UI thread, and pressing Retry calls this method again with the same callback. The callback
     * therefore fires only after a successful login, after a failed login that is not forced, or
     * at once when no user implementation exists.
     */
    private static void doLoginLogic(final Action<Boolean> callback) {
        new Thread() {
            @Override
            public void run() {
                IUser userImpl = getUserImpl();
                if (userImpl != null) {
                    boolean r = userImpl.userLogin();
                    if (userImpl.forceLogin() && !r) {
                        GlobalHelper.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsDialog.show(GlobalHelper.getmCurrentActivity(), "Login fail", "Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doLoginLogic(callback);
                                    }
                                });
                            }
                        });
                        // Returning here keeps the callback from running until a retry gets past
                        // this point.
                        return;
                    }
                }
                if (callback != null) {
                    // The callback runs on this background thread, not the UI thread, so getAdPage
                    // posts its own UI work.
                    callback.onResult(true);
                }
            }
        }.start();
    }

    /**
     * Parses the string from Utils.getAppId into an int, e.g. "1234" gives 1234, which is cached.
     * A non-numeric value throws and is caught, so -1 is returned and the parse is tried again on
     * the next call.
     */
    public static int getAppId() {
        try {
            if (mAppId < 0) {
                mAppId = Integer.valueOf(Utils.getAppId(GlobalHelper.getmCurrentActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAppId;
    }


    /*登陆相关****************************************************************/
    /*获取用户昵称*/
    public static String getNickName() {
        Logger.i("getNickNameT()");
        // Synchronous call; assumes the user implementation exists.
        return getUserImpl().getNickName();
    }

    /*更新用户信息*/
    public static void updateUserInfo(final String phone, final String nickname, final String callback) {
        Logger.i("updateUserInfo");
        // Runs on a worker thread. The result JSON goes to the fixed GameObject "SDKLinkUI", and
        // the callback argument is used as the Unity method name, not as an object name.
        new Thread() {
            public void run() {
                String retJson = getUserImpl().updateUserInfo(phone, nickname);
                UnityHelper.UnitySendMessage("SDKLinkUI", callback, retJson);
            }
        }.start();
    }

    /*获取渠道*/
    public static String getChannelId() {
        Logger.i("getChannelId()");
        // Reads the channel id for the current activity each time; nothing is cached.
        return Utils.getChannelId(GlobalHelper.getmCurrentActivity());
    }

    /*获取用户ID*/
    public static String getUid() {
        // Synchronous call; assumes the user implementation exists.
        return getUserImpl().getUserId();
    }
    /**************************************************************/

    /*兑换码********************************************************/
    /*获取礼包兑换码*/
    public static void getCDKey(final String str) {
        // Uses true for the second getCDKey argument and ignores the returned value;
        // getCDKeyWithCallback passes false and forwards the value instead.
        Logger.i("getCDKeyT cdkey=" + str);
        new Thread() {
            @Override
            public void run() {
                getUserImpl().getCDKey(str, true);
            }
        }.start();
    }

    public static void getCDKeyWithCallback(final String str, final String objectname) {
        Logger.i("getCDKeyWithCallback cdkey=" + str);
        new Thread() {
            @Override
            public void run() {
                // The key returned here is sent to objectname's OnResult method.
                String key = getUserImpl().getCDKey(str, false);
                UnityHelper.UnitySendMessage(objectname, "OnResult", key);
            }
        }.start();
    }
    /**************************************************************/

    /*广告相关********************************************************/

    /*获取广告拦信息*/
    public static void getAdPage() {
        // Only the first call in the process gets past this check, whatever its outcome.
        if (hasRequestedAdPage) {
            return;
        }
        hasRequestedAdPage = true;

        Logger.i("getAdPage()");
        // Offline exits leave the flag set, so the ad page is not requested again in this process.
        if (!Sysgetter.isNetWorking()) {
            Logger.i("GameAd no net");
            return;
        }
        // The request itself runs on the UI thread, and a missing user implementation is silently
        // skipped.
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (getUserImpl() == null) {
                    return;
                }
                getUserImpl().getAdPage();
            }
        });
    }

    public static boolean getActivityPage() {
        // Synchronous call straight to the user implementation.
        return getUserImpl().getActivityPage();
    }
    /**************************************************************/

    /*获取礼包列表************************************************/
    //获取礼包列表数据
    private static void getPacksList() {
        Logger.i("getPacksList");
        new Thread() {
            public void run() {
                // Runs on a worker thread, and its return value is not used here.
                getUserImpl().getParamConfig();

            }
        }.start();
    }
    /***************************************************/

    /*排行榜相关************************************************/
    //上传分数
    public static void uploadRankScoreT(final int rankScore, final String objectName) {
        // Like the other two rank calls, this sends to the fixed "SDKLinkUI" object and uses
        // objectName as the method name. Calls such as getDynamicChargeConfig do the reverse,
        // using objectName as the object and "OnResult" as the method.
        Logger.i("uploadRankScoreT:" + rankScore + " , " + objectName);
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread on the upload; the raw result string is logged and
                // forwarded without being checked.
                String ret = getUserImpl().uploadRankScore(rankScore);
                Logger.i("uploadRankScoreT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", objectName, ret);
            }
        }.start();
    }

    //获取排名列表
    public static void getRanksDataT(final String objectName) {
        Logger.i("getRanksDataT:" + objectName);
        new Thread() {
            @Override
            public void run() {
                // The rank list string is forwarded as-is, whatever it contains.
                String ret = getUserImpl().getRanksData();
                Logger.i("getRanksDataT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", objectName, ret);
            }
        }.start();
    }

    //更新排名信息
    public static void uploadUserRankDataT(final String objectName) {
        Logger.i("uploadUserRankDataT:" + objectName);
        new Thread() {
            @Override
            public void run() {
                // Same delivery path as uploadRankScoreT.
                String ret = getUserImpl().uploadUserRankData();
                Logger.i("uploadUserRankDataT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", objectName, ret);
            }
        }.start();
    }
    /***************************************************************/

    /*获取动态计费配置************************************************/
    public static void getDynamicChargeConfig(final String objectName) {
        Logger.i("getDynamicChargeConfig:" + objectName);
        new Thread() {
            @Override
            public void run() {
                // Posts to the dynamic charge URL with key "data" and no parameters, then forwards
                // the raw response to objectName's OnResult.
                String ret = GPHttp.postString(com.games.gp.sdks.URLConfig.getUrlDynmicChargeConfig(), "data", null);
                Logger.i("getDynamicChargeConfig result:" + ret);
                UnityHelper.UnitySendMessage(objectName, "OnResult", ret);
            }
        }.start();
    }
    /***************************************************************/

    /*获取邮件********************************************************/
    public static void showMailDialog(Action<Boolean> callback) {
        // The callback is passed straight to the user implementation.
        getUserImpl().showMailDialog(callback);
    }

    public static int getNeverReadMailNum() {
        Logger.i("getNeverReadMailNum");
        // Synchronous count from the user implementation.
        return getUserImpl().getNeverReadMailNum();
    }

    public static void getAllMailListT(final String objectName) {
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread; the mail list JSON goes to objectName's OnResult.
                String mailJsonList = getUserImpl().getMailList();
                UnityHelper.UnitySendMessage(objectName, "OnResult", mailJsonList);
            }
        }.start();
    }

    public static void delMails(final String mailIds, final String objectName, final String methodName) {
        new Thread() {
            @Override
            public void run() {
                // mailIds is passed as one string in whatever format the implementation expects,
                // and the caller chooses both the receiving object and the method.
                String ret = getUserImpl().delMail(mailIds);
                UnityHelper.UnitySendMessage(objectName, methodName, ret);
            }
        }.start();
    }

    /********************************************************/

    /*显示提示信息***************************************************/
    //Toast
    public static void showToastT(String toast) {
        Logger.i("showToastT " + toast);
        // Logs the text and then hands it to GlobalHelper to show.
        GlobalHelper.showToast(toast);
    }

    /**
     * 只在安装了com.joym.log.test的时候才弹出Toast
     **/
    public static void showTestToast(String toast) {
        // Shows the toast only when the package named here is installed on the device; otherwise
        // the call is a no-op.
        if (!Utils.isInstall(GlobalHelper.getmCurrentActivity(), "com.obtalor.log.test")) {
            return;
        }
        showToastT(toast);
    }

    public static void showDialog(String txt) {
        // Goes through Utils, unlike showTipsDialog below, which builds its own AlertDialog.
        Utils.showTipsDialog(txt);
    }

    public static void sendUrlLog(String url, int code) {
        // Nothing is reported while offline or for any URL that contains "addIosLog". Otherwise it
        // sends a "UrlCheck" event with the code as text, e.g. 404 becomes "404".
        if (!Sysgetter.isNetWorking()) return;
        if (url.contains("addIosLog")) return;
        Analystics.Send("UrlCheck", url, "" + code);
    }
    /**************************************************************/

    /*facebook相关************************************************/
    //登陆FB
    public static void loginFBWithCallback(final String objectname) {
        _Callback callback = new _Callback() {
            @Override
            public void OnResult(Object userInfo) {
                // A null user means the login failed: Unity gets an empty string and the log gets
                // "0". On success Unity gets the user's toString and the log gets "1".
                FacebookShareManager.FBUser user = (FacebookShareManager.FBUser) userInfo;
                if (user != null) {
                    UnityHelper.UnitySendMessage(objectname, "OnResult", user.toString());
                    AdLogManager.sendNotAdLog("fb_login", 1, "1");
                } else {
                    UnityHelper.UnitySendMessage(objectname, "OnResult", "");
                    AdLogManager.sendNotAdLog("fb_login", 1, "0");
                }
            }
        };
        FacebookShareManager.Login(callback);
    }

    //获取FB朋友列表
    public static void getFBFriends(final String objectname) {
        // The GameObject name is passed on, so FacebookShareManager replies to Unity directly.
        FacebookShareManager.GetFirends(objectname);
    }

    //同步分数
    public static void uploadScoreToFBWithCallback(final String objectname, final int score) {
    }

    //获取Facebook好友信息(包括分数)
    public static void getFacebookFriendsScoreWithCallback(final String objectname) {
    }


    //发送图片消息到Facebook
    public static void sendImageMessageToFB(final String objectName) {
    }


    public static void jumpToFBPage(String url) {
        // Group URLs also set SDKMainActivity.isJumpToFBGroup and send a "Jump" event before the
        // page opens; other URLs just open.
        if (url.contains("/groups/")) {
            SDKMainActivity.isJumpToFBGroup = true;
            FirebaseAnalystics.Send("JoinFBGrop", "Jump");
        }
        FacebookShareManager.jumpToFBPage(url);
    }

    public static boolean isInstallFB() {
        // Checks by package name through the AdSDKApi context.
        return Utils.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
    }

    //提交多方游戏
    public static void sendGameRequest(final String objectname, String requestMessage) {
        // Unity receives "1" on success and "0" on failure; the failure object is not forwarded.
        FacebookShareManager.sendGameRequest(requestMessage, new OnShareResult() {

            @Override
            public void OnSuccess(Object obj) {
                UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
            }

            @Override
            public void OnFailed(Object obj) {
                UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
            }
        });
    }


    /*
     * 显示加入Facebook群组
     * */
    public static void sendJoinGroupPageShow() {
        // Sends the "Show" half of the event pair; jumpToFBPage sends "Jump".
        FirebaseAnalystics.Send("JoinFBGrop", "Show");
    }

    //第二个参数为是否静默分享，true为不弹出分享页面，false为弹出
    public static void shareFBWithCallback(final String objectname, final boolean slient, String filepath) {
        // The silent flag is logged as 1 or 0 in the second sendNotAdLog argument. On failure,
        // Firebase gets the failure object's text instead of "success".
        OnShareResult callback = new OnShareResult() {

            @Override
            public void OnSuccess(Object obj) {
                UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
                AdLogManager.sendNotAdLog("fb_share", slient ? 1 : 0, "1");
                FirebaseAnalystics.Send("fb_share", "success");
            }

            @Override
            public void OnFailed(Object obj) {
                UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
                AdLogManager.sendNotAdLog("fb_share", slient ? 1 : 0, "0");
                FirebaseAnalystics.Send("fb_share", obj.toString());
            }
        };
        //不显示分享页面
        if (slient) {
            // Chooses between the silent path and the normal share path based on the flag.
            ShareFBSlient(callback, filepath);
        } else {
            shareFB(callback, filepath);
        }
    }

    public static void sendFBValueEvent(String eventName, double eventData) {
        // Passes the event name and value straight to FacebookShareManager.
        FacebookShareManager.sendFBValueEvent(eventName, eventData);
    }

    /**
     * new Events to Facebook, based event.
     */
    public static void sendFBEvent(String eventName, String data) {
        // Passes the event name and data string straight to FacebookShareManager.
        FacebookShareManager.sendEvent(eventName, data);
    }

    public static void shareFB(OnShareResult callback, String filepath) {
        // Note the argument order: the file path comes first in FacebookShareManager.share.
        FacebookShareManager.share(filepath, callback);
    }

    public static void ShareFBSlient(OnShareResult callback, String filepath) {
    }

    public static void shareTwitterWithCallback(final String objectname, String text, String imagePath) {
    }

    public static void shareTwitter(OnShareResult callback, String text, String imagePath) {
    }

    /************************************************************/

    public static void exitGame() {
        Logger.i("exitGame");
        // Pending cached logs are flushed before the exit flow starts, so they are written before
        // the app can close.
        LogCache.flush();
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A platform exitGame that returns false means it did not handle the exit, so
                // ExitPushManager runs its own exit flow instead.
                if (!PlatManager.getPlat().exitGame(AdSDKApi.GetContext())) {
                    ExitPushManager.getInstance().exitGame();
                }
            }
        });
    }

    /**
     * Lazily filled caches; an empty value means not loaded yet, so gethelpstr and getaboutstr
     * parse again.
     */
    private static String helpstr = "";
    private static String aboutstr = "";

    /**
     * Reads the whole "helpabout" asset into one UTF-8 string in a single read, and returns null
     * on any error.
     */
    private static String gethelpabout() {
        try {
            //以流的形式打开文件
            InputStream inputStream = AdSDKApi.GetContext().getAssets().open("helpabout");
            int length = inputStream.available();//获取文件的字节数
            byte[] buffer = new byte[length];//创建byte数组
            inputStream.read(buffer);//将文件中的数据读到byte数组里
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static String gethelpstr() {
        if (TextUtils.isEmpty(helpstr)) {
            // Each cache miss reads the asset three times, once per call to gethelpabout.
            int start = gethelpabout().indexOf("help=");
            int end = gethelpabout().indexOf("about");
            // Skips the 5 characters of "help=". For "help=abcabout=xyzend", start is 0 and end is
            // 8, so the result is "abc".
            helpstr = gethelpabout().substring(start + 5, end);
        }
        return helpstr;
    }

    public static String getaboutstr() {
        if (TextUtils.isEmpty(aboutstr)) {
            int start = gethelpabout().indexOf("about=");
            int end = gethelpabout().indexOf("end");
            // Skips the 6 characters of "about=" and stops at the first "end". For
            // "help=abcabout=xyzend", start is 8 and end is 17, so the result is "xyz".
            aboutstr = gethelpabout().substring(start + 6, end);
        }
        return aboutstr;
    }

    //展示举报用户
    public static void showActivityDialog() {
        // Counts how many times the complaint dialog has been opened, persisted under
        // "_complaint_times"; the count is only stored here, not read back.
        int showcount = DataCenter.GetIntFromSp("_complaint_times", 0);
        FirebaseAnalystics.Send("GP_COMMONT_Complaint", "");
        DataCenter.SetIntToSp("_complaint_times", showcount + 1);

        // The dialog must be built on the UI thread, while the counter and event above run on the
        // caller's thread.
        AdSDKApi.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ComplaintDialog(AdSDKApi.GetContext()).show();
            }
        });
    }

    public static void jumpToGP() {
        // Needs initAPI to have run and its review info request to have succeeded.
        if (reviewManager == null || reviewInfo == null) {
            Logger.e("reviewManager == null || reviewInfo == null");
            return;
        }
        // Launches the in-app review flow on the current activity using the cached reviewInfo.
        Task<Void> flow = reviewManager.launchReviewFlow(GlobalHelper.getmCurrentActivity(), reviewInfo);
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                int showcount = DataCenter.GetIntFromSp("_goto_gp_times", 0);
                FirebaseAnalystics.Send("GP_COMMNOT_JumpGp", "");
                DataCenter.SetIntToSp("_goto_gp_times", showcount + 1);
            }
        });
    }

    public static void jumpToGPUpdate() {
        // Shares the "_goto_gp_times" counter and event with jumpToGP, so both paths add to one
        // total.
        int showcount = DataCenter.GetIntFromSp("_goto_gp_times", 0);
        FirebaseAnalystics.Send("GP_COMMNOT_JumpGp", "");
        DataCenter.SetIntToSp("_goto_gp_times", showcount + 1);

        // Opens this app's store page through a market URI aimed at the Play Store package.
        Uri uri = Uri.parse("market://details?id=" + AdSDKApi.GetContext().getPackageName());
        Utils.startIntent(AdSDKApi.GetContext(), uri, "com.android.vending"); // 在google play中找到我们的app
    }

    /*
     * 添加至监听进程
     */
    public static void addMemListener() {
        // Keeps a shared listeners.txt under ".joym/" with one line per app in the form
        // appName|packageName|pid. The file is read fully, this app's pid is updated or a new line
        // is added, then the whole file is written back.
        Logger.e("addMemListener");
        BufferedReader br = null;
        FileReader fr = null;

        String packageName = AdSDKApi.GetContext().getPackageName();


        BufferedWriter bw = null;
        FileWriter fw = null;

        File file = null;
        ArrayList<String> bufferList = new ArrayList<String>();

        try {
            PackageManager pm = AdSDKApi.GetContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            String appName = ai.loadLabel(pm).toString();

            // Creates the directory if it is missing, so createNewFile below has somewhere to
            // write.
            String dirPath = Sysgetter.getSDCardPathOnly(".joym/");
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = dirPath + "listeners.txt";
            file = new File(path);
            String item;
            // Records whether an existing line for this package was found, so a duplicate line is
            // not appended.
            boolean insert = false;
            if (file.exists()) {
                //先读出来

                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String str;
                while ((str = br.readLine()) != null) {
                    // Matches any line that contains the package name, not only an exact field.
                    // For "Game|com.x|1200" with pid 3456, the line becomes "Game|com.x|3456".
                    if (str.contains(packageName)) {
                        // The pipe is escaped because split takes a regular expression.
                        String[] items = str.split("\\|");
                        items[2] = android.os.Process.myPid() + "";
                        item = TextUtils.join("|", items);
                        insert = true;
                    } else {
                        item = str;
                    }
                    bufferList.add(item);
                }
            } else {
                // A new empty file simply means the list below ends up holding only this app's
                // line.
                file.createNewFile();
            }
            if (!insert) {
                bufferList.add(appName + "|" + packageName + "|" + android.os.Process.myPid());
            }
        } catch (Exception e) {
            Logger.e("addMemListener Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //再写回去

        try {
            // Append is false, so the file is truncated and fully rewritten from bufferList.
            fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            for (int i = 0; i < bufferList.size(); i++) {
                bw.write(bufferList.get(i));
                bw.newLine();
            }
            bw.flush();
        } catch (Exception e) {
            Logger.e("addMemListener Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * 推送消息 ，title:	通知标题,content:	通知内容,sendTime:当地发送时间
     */
    public static void sendPushAtTime(String title, String content, String sendTime, String callObjectName) {
        try {
            Logger.i("sendPushAtTime : title[" + title + "] content[" + content + "]at " + sendTime);
            // sendTime must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time
            // zone. A parse error is caught below, so no thread starts and Unity gets no reply.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time = formatter.parse(sendTime);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The FCM token of this install is fetched on the worker thread and passed
                    // along with the message.
                    if (FirebaseInstanceId.getInstance() == null) {
                        return;
                    }
                    String result = FCMTokenManager.sendFCMMessage(title, content, time, FirebaseInstanceId.getInstance().getToken());
                    Logger.i("sendPushAtTime result:" + result);
                    // An empty object name means the caller does not want the result, so it is
                    // only logged.
                    if (!TextUtils.isEmpty(callObjectName)) {
                        UnityHelper.UnitySendMessage(callObjectName, "OnResult", result);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 删除推送消息
     */
    public static void delPush(String ids, String callObjectName) {
        try {
            Logger.i("delPushAtTime : ids[" + ids + ", callObjectName" + callObjectName + "]");
            // The ids string goes to FCMTokenManager unchanged on a worker thread, and the result
            // is returned the same way as in sendPushAtTime.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = FCMTokenManager.delPush(ids);
                    Logger.i("delPushAtTime result:" + result);
                    if (!TextUtils.isEmpty(callObjectName)) {
                        UnityHelper.UnitySendMessage(callObjectName, "OnResult", result);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取firebase远程参数 ，String
    public static String getRemoteStringParam(String key, String defValue) {
        // The four remote-config getters return the given default whenever
        // FirebaseRemoteConfigManager does.
        return FirebaseRemoteConfigManager.getString(key, defValue);
    }

    // 获取firebase远程参数 ，boolean
    public static boolean getRemoteBooleanParam(String key, boolean defValue) {
        return FirebaseRemoteConfigManager.getBoolean(key, defValue);
    }

    // 获取firebase远程参数 ， long
    public static long getRemoteLongParam(String key, long defValue) {
        return FirebaseRemoteConfigManager.getLong(key, defValue);
    }

    // 获取firebase远程参数 ， double
    public static double getRemoteDoubleParam(String key, double defValue) {
        return FirebaseRemoteConfigManager.getDouble(key, defValue);
    }

    public static String getCountryCode() {
        // Delegates to the current platform implementation.
        return PlatManager.getPlat().getCountryCode();
    }

    public static void showTipsDialog(String msg) {
        // The dialog is built and shown directly, so this must be called on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle("Tips");
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.create();
        // Neither outside touches nor Back close it; only Confirm dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * One Handler per Activity, created on first request and kept in this map afterwards.
     */
    private final static HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

    /**
     * Reuses the Handler cached for this Activity, or creates one on its main looper.
     */
    public static Handler getHandler(final Activity mContext) {
        Handler mHandler = handlers.get(mContext);
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Other message codes are ignored. The toast uses the current activity, which
                    // may not be the Activity the Handler was created for.
                    if (msg.what == MSG_SHOW_TOAST)
                        Toast.makeText(GlobalHelper.getmCurrentActivity(), msg.obj.toString(), Toast.LENGTH_LONG)
                                .show();
                }
            };
            handlers.put(mContext, mHandler);
        }
        return mHandler;
    }

    /**
     * 获取Data Center数据
     *
     * @param gid        组ID
     * @param sid        数据ID
     * @param objName    回调层名字
     * @param methodName 回调方法名字
     */
    public static void fetchGameDyamicData(final String gid,
                                           final String sid, final String objName,
                                           final String methodName) {
        // Runs on the shared thread pool and sends group_id and scheme_id as JSON. The raw
        // response goes to objName.methodName; any exception is swallowed, so Unity then gets no
        // reply.
        ThreadPool.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("group_id", gid);
                    params.put("scheme_id", sid);
                    String s = GPHttp.postString(
                            com.games.gp.sdks.URLConfig.getGetDataConfig(), "", params);
                    UnityHelper.UnitySendMessage(objName, methodName, s);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void setBasicParams(String json) {
        // Stores the raw JSON under "extraParam" without parsing or checking it.
        DataCenter.SetStringToSp("extraParam", json);
    }

    public static void requestPermission(String permissionName) {
        // Requests the named permission on the current activity.
        PermissionUtils.requestPermissions(GlobalHelper.getmCurrentActivity(), permissionName);
    }

    public static void setPlayerScore(int score){
        // These setters write into the shared Global.activityData object and do no checking or
        // conversion.
        Global.activityData.setScore(score);
    }

    public static void setPlayerData(String data){
        Global.activityData.setData(data);
    }

    public static void setPlayerDayCharge(int charge){
        Global.activityData.setDayCharge(charge);
    }

    public static void setPlayerTotalPrice(int totalPrice){
        Global.activityData.setTotalPrice(totalPrice);
    }

    public  static void setPlayerLevel(int level){
        Global.activityData.setLevel(level);
    }

    public static void setPlayerDropCount(String dropCount){
        Global.activityData.setDropCount(dropCount);
    }

}
