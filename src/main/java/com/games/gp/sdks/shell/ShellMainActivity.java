/*
 * Launcher screen that runs startup work and then hands off to the game activity. onCreate
 * registers the SDK's user and connect callbacks, starts crash, Firebase, Facebook and
 * advertising-id setup, and may show a storage permission dialog; each finished path sends
 * MSG_ENTER_GAME, which counts down mLatch. A background thread waits on that latch and then posts
 * MSG_ENTER_GAME_REAL, which goes through ShellManager.entryGame back into realEnterGame.
 * realEnterGame waits for mHostGetLatch, which a successful host check opens, and for an optional
 * forced parameter fetch. _realEnterGame then starts the game activity, and exit() closes this one
 * and clears the shared static instance.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.facebook.FacebookSdk;
import com.games.gp.sdks.Action;
import com.games.gp.sdks.Constants;
import com.games.gp.sdks.CrashHandler;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.IConnect;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.PayLogManager;
import com.games.gp.sdks.PermissionUtils;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.aab.AabResControler;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.UserImpl;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.applog.GameEventsSwichManager;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.ui.TipsDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obtalor.sdk.heart.HeartManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShellMainActivity extends Activity {

    /**
     * Each MSG_ENTER_GAME removes one count from mLatch, and MSG_ENTER_GAME_REAL starts the
     * hand-off once the latch is open.
     */
    private static final int MSG_ENTER_GAME = 1;
    private static final int MSG_ENTER_GAME_REAL = 2;

    /**
     * Set near the end of onCreate and read by ShellManager to reach realEnterGame; exit() and
     * onDestroy set it back to null, and later steps check for null before they act.
     */
    public static ShellMainActivity instance = null;
    public ShellAdapter adapter;
    /**
     * Needs two MSG_ENTER_GAME signals: one is sent at the end of onCreate, and the other comes
     * from the permission path or from the delayed message that onResume schedules. Example: when
     * no dialog is shown, onCreate sends both, so the count goes 2 → 1 → 0 and the waiting thread
     * wakes.
     */
    private CountDownLatch mLatch = new CountDownLatch(2);
    /**
     * True while the shell's own permission dialog or the system request is open; while it is
     * true, onPause keeps pending MSG_ENTER_GAME messages instead of removing them.
     */
    private boolean isRequestPermission = false;
    private boolean isDestroy = false;
    /**
     * Built with the default constructor while the activity is created, so it is bound to the main
     * thread; the latch countdowns and the call into ShellManager run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER_GAME:
                    Logger.i("countDown: " + mLatch.getCount());
                    mLatch.countDown();
                    break;
                case MSG_ENTER_GAME_REAL:
                    Logger.i("isDestroy?" + isDestroy);
                    Logger.i("instance?" + instance);
                    // exit() and onDestroy clear instance, so a message that was already posted
                    // after the activity handed off or was left is dropped here.
                    if (instance == null) {
                        return;
                    }
                    ShellManager.entryGame(instance);
                    break;
            }
        }
    };
    /**
     * Opened only when checkHost reports true; realEnterGame's background thread waits on it, so
     * the game is not entered before a successful host check.
     */
    private CountDownLatch mHostGetLatch = new CountDownLatch(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AdSDKApi already returns an activity, this launcher finishes at once and skips all
        // setup below, including the assignment of instance.
        Activity act = AdSDKApi.GetContext();
        if (act != null) {
            finish();
            return;
        }
        PayLogManager.gameStartTime = System.currentTimeMillis();
        // GlobalHelper must hold this activity and the user implementation before the checkHost
        // call below reads getUserImpl().
        GlobalHelper.setCurrentActivity(this);
        GlobalHelper.setUserImpl(new UserImpl());
        // The connect callbacks pass login and registration outcomes to NetChecker and AppLog, and
        // installTracking runs on every outcome, success or failure.
        GlobalHelper.setConnectImpl(new IConnect() {
            @Override
            public String getRemoteStringParam(String key, String def) {
                return RALVATIX.getRemoteStringParam(key, def);
            }

            @Override
            public void onLoginResult(boolean result) {
                NetChecker.SendLoginResult(result);
                AppLog.installTracking();
                if (result) {
                    AppLog.reportSDKEvents("_loginEvent", "success");
                } else {
                    AppLog.reportSDKEvents("_loginEvent", "fail");
                }
            }

            @Override
            public void onRegResult(boolean result) {
                NetChecker.SendRegResult(result);
                AppLog.installTracking();
                // A successful registration also counts as a login success, so two _loginEvent
                // reports are sent.
                if (result) {
                    FacebookShareManager.sendCompletedRegistrationEvent();
                    AppLog.reportSDKEvents("_loginEvent", "reg");
                    AppLog.reportSDKEvents("_loginEvent", "success");
                } else {
                    AppLog.reportSDKEvents("_loginEvent", "reg_fail");
                }
            }

            @Override
            public void onGotPacksList(String data) {
                // Each key under param is optional and applied only when present; a parse error
                // skips the remaining settings but is caught, so the guide report below still
                // runs.
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject dataJson = json.optJSONObject("param");
                    if (dataJson != null) {
                        if (dataJson.has("sys_events")) {
                            int sys_events = dataJson.getInt("sys_events");
                            DataCenter.SetIntToSp("sys_events_send", sys_events);
                        }
                        if (dataJson.has("heartRate")) {
                            int heartRate = dataJson.getInt("heartRate");
                            // The heartRate value goes straight to HeartManager together with the
                            // current activity's application.
                            HeartManager.startHeart(GlobalHelper.getmCurrentActivity().getApplication(), heartRate);
                        }
                        if (dataJson.has("disableAdLog")) {
                            int disableAdLog = dataJson.getInt("disableAdLog");
                            //如果为1不发送广告日志
                            Constants.isSendLog = disableAdLog != 1;
                        }
                    }
                    JSONArray eventsJsonArray = json.optJSONArray("events");
                    if (eventsJsonArray != null) {
                        GameEventsSwichManager.setEventSwitchs(eventsJsonArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Guide step -20 records whether any pack data arrived; an empty or null
                    // string gives result false.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", -20);
                    jsonObject.put("result", !TextUtils.isEmpty(data) ? true : false);
                    AppLog.reportSDKEvents("guide", jsonObject.toString());
                } catch (Exception e) {
                }
            }
        });
        // Only a true result initialises AppLog, reports _startup and opens mHostGetLatch; a false
        // result opens nothing.
        GlobalHelper.getUserImpl().checkHost(new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                if (value) {
                    AppLog.initLog(ShellMainActivity.this);
                    AppLog.reportSDKEvents("_startup", "");
                    mHostGetLatch.countDown();
                }
            }
        });

        DataCenter.addGameTimes();
        // A throw from the crash handler setup is only printed, so startup goes on.
        try {
            CrashHandler.getInstance().init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Waits off the main thread until both entry signals arrive, then posts
        // MSG_ENTER_GAME_REAL back to the handler; an interrupt is printed and the message is
        // still posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "await");
                try {
                    mLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("Unity", "await finish");
                mHandler.sendEmptyMessage(MSG_ENTER_GAME_REAL);
            }
        }).start();
        try {
            // FCM setup runs only when DataCenter.isFcm allows it; the token is only logged,
            // remote config starts on its own thread, and any throw is caught so the launcher
            // continues.
            if (DataCenter.isFcm(this)) {
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.e("Unity", "FCM Token:" + token);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseRemoteConfigManager.initModule();
                    }
                }).start();

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        ///on:申请权限,off:不申请权限
        if (Utils.getMetaDataBool(this, "unityplayer.SkipPermissionsDialog", false)) {
            // The shell handles storage permission itself only when this meta-data flag is true
            // and some storage permission still needs asking; every other branch sends the entry
            // signal at once and leaves permissions to the Unity side.
            if (PermissionUtils.hasStoragePermissionNeedToRequest(this)) {
                Log.e("Unity", "check permission by sdk shell");
                String showTipFlag = DataCenter.GetStringFromSp("showTipFlag", "true");
                // 第一次申请权限或可以申请权限时，才走原生申请权限，否则直接进unity，由unity申请权限
                if ("true".equals(showTipFlag) || PermissionUtils.CanRequestStoragePermission(this)) {
                    // The flag is set before the dialog appears, so when the system request pauses
                    // the activity, onPause keeps the queued entry messages.
                    isRequestPermission = true;
                    Log.e("Unity", "obb read error");
                    AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity());
                    builder.setTitle("Request Permission");
                    builder.setMessage("The game needs to save your progress into the device. To do this we need permission to assess storage on your device.");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The grant callback sends the entry signal that this path owes to
                            // mLatch.
                            PermissionUtils.requestExternalPermissions(GlobalHelper.getmCurrentActivity(), new PermissionUtils.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    Log.i("Unity", "onPermissionGranted: " + requestCode);
                                    isRequestPermission = false;
                                    mHandler.sendEmptyMessage(MSG_ENTER_GAME);
                                }
                            });
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The dialog cannot be closed by touch or back, so the player has to press ok
                    // to continue.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    Log.i("Unity", "on no permission check");
                    mHandler.sendEmptyMessage(MSG_ENTER_GAME);
                }
            } else {
                Log.e("Unity", "check permission by unity");
                mHandler.sendEmptyMessage(MSG_ENTER_GAME);
            }
        } else {
            Log.e("Unity", "check permission by unity");
            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
        }

        try {
            // Facebook is initialised only when it is not yet initialised, and any exception from
            // that call is swallowed.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this, 1, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        Log.e("Unity", "facebook onInitialized");
                    }
                });
            }
        } catch (Exception e) {
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Landscape flag for RALVATIX: 1920×1080 pixels gives true, while 1080×1920 and a square
        // screen give false.
        RALVATIX.staIshorizontal = dm.widthPixels > dm.heightPixels ? true : false;

        // The no-title feature has to be requested before any content view is set, and this
        // activity sets none.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.initLog(this);
        Logger.i("onCreate");
        // The entry messages sent above are handled only after onCreate returns, so instance is
        // set by the time MSG_ENTER_GAME_REAL can be processed.
        instance = this;
        DataCenter.InitSp(this);
        Logger.initLog(this);
        getAdvertisingId();
        // This is the second entry signal; when no permission dialog was shown, it opens the
        // latch.
        mHandler.sendEmptyMessage(MSG_ENTER_GAME);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("Unity", "onRequestPermissionsResult...");
        Log.i("Unity", "permissions:" + permissions.length + ",grantResults:" + grantResults.length);
        // needAskAgain becomes true only for a denied permission for which
        // shouldShowRequestPermissionRationale returns true. Example: results GRANTED and DENIED,
        // with rationale true for the second, give true; all granted gives false.
        boolean needAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    needAskAgain = true;
                }
            }
        }
        //ui弹窗申请权限只弹一次，二次进游戏之后将不会再弹
        DataCenter.SetStringToSp("showTipFlag", "false");
        // Both choices lead to an entry signal: Enter Game sends it directly, and Ask Again sends
        // it only if the new request is granted.
        if (needAskAgain) {
            Log.i("Unity", "有权限被拒绝");
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity());
            builder.setTitle("Permission Denied");
            builder.setMessage("Since you denied to give us permission for storage access. Ask for permission again?");
            builder.setPositiveButton("Enter Game", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isRequestPermission = false;
                    mHandler.sendEmptyMessage(MSG_ENTER_GAME);
                }
            });
            builder.setNegativeButton("Ask Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.requestExternalPermissions(GlobalHelper.getmCurrentActivity(), new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            Log.i("Unity", "onPermissionGranted: " + requestCode);
                            isRequestPermission = false;
                            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
                        }
                    });
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Everything granted, or denials with no rationale: the flag is cleared and entry
            // continues without asking again.
            isRequestPermission = false;
            mHandler.sendEmptyMessage(MSG_ENTER_GAME);
        }
    }


    /**
     * Reads the advertising id on its own thread, because the client call must not block the main
     * thread, and stores it under __AdvertisingId__; any failure is only printed and leaves the
     * stored value unchanged.
     */
    private void getAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String id = info.getId();
                    DataCenter.SetStringToSp("__AdvertisingId__", id);
                    Logger.d("AAID:" + id);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    @Override
    protected void onDestroy() {
        Logger.i("onDestroy");
        isDestroy = true;
        // A launcher left before it entered the game is not kept, and its waiting thread ends.
        if (instance == this) {
            instance = null;
        }
        // Once the latch is drained, the waiting thread posts MSG_ENTER_GAME_REAL, which finds
        // instance null and is dropped.
        while (mLatch.getCount() > 0) {
            mLatch.countDown();
        }
        super.onDestroy();
    }

    /**
     * Runs the last two gates off the main thread: it waits for a successful host check and then
     * for getParam. A true result runs _realEnterGame on the UI thread. A false result shows a
     * Retry dialog if the given activity is still alive, and its button calls this method again,
     * so retries repeat until the parameters load.
     */
    public void realEnterGame(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count check skips await when the latch is already open, and an interrupt is
                // ignored so entry continues.
                if (mHostGetLatch.getCount() > 0) {
                    try {
                        mHostGetLatch.await();
                    } catch (Throwable e) {
                    }
                }
                Action<Boolean> callback = new Action<Boolean>() {
                    @Override
                    public void onResult(Boolean value) {
                        if (value) {
                            GlobalHelper.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    _realEnterGame(activity);
                                }
                            });
                        } else {
                            GlobalHelper.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!(activity.isDestroyed() || activity.isFinishing())) {
                                        TipsDialog.show(activity, "Network abnormality", "Retry", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                realEnterGame(activity);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                };
                getParam(callback);
            }
        }).start();
    }

    /**
     * Reports true at once, on the caller's thread, when parameters are not forced; otherwise it
     * fetches them on the thread pool and reports false for an empty or null result.
     */
    private void getParam(final Action<Boolean> callback) {
        final boolean isForceParam = GlobalHelper.getUserImpl().forceParamConfig();
        Logger.i("isForceParam:" + isForceParam);
        if (!isForceParam) {
            callback.onResult(true);
            return;
        }
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String s = GlobalHelper.getUserImpl().getParamConfig();
                if (isForceParam) {
                    if (TextUtils.isEmpty(s)) {
                        callback.onResult(false);
                    } else {
                        callback.onResult(true);
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread; a null instance means exit() or onDestroy already ran, so the game is
     * not launched again or from a closed launcher.
     */
    public void _realEnterGame(Activity activity) {
        Log.i("Unity", "enter : " + instance);
        if (instance == null) {
            return;
        }
        try {
            // Guide step -40 is reported before the launch, and a failure there does not stop it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", -40);
            AppLog.reportSDKEvents("guide", jsonObject.toString());
        } catch (Exception e) {
        }
        // The intent matches the com.games.gp.gameAct action only inside this app's package, and
        // exit() runs right after startActivity so the launcher closes behind the game.
        Intent intent = new Intent();
        intent.setAction("com.games.gp.gameAct");
        intent.setPackage(activity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        exit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AabResControler.onPause();
        Log.i("Unity", "onPause...");
        // During a permission request the system dialog pauses the activity, and returning early
        // keeps the queued entry signals, including onResume's delayed one.
        if (isRequestPermission) {
            return;
        }
        // Otherwise pending MSG_ENTER_GAME messages are dropped, and onResume schedules a new
        // delayed one when the activity comes back.
        mHandler.removeMessages(MSG_ENTER_GAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AabResControler.onResume();
        // ShellManager stores autoCloseTime in seconds from the cd field; for example, 5 gives a
        // 5000 ms delay, and a missing value gives 99999 s. The delayed message supplies an entry
        // signal when the permission path never sends one.
        long timeToAutoFinish = DataCenter.GetIntFromSp("autoCloseTime", 99999) * 1000;
        Log.i("Unity", "onResume...:" + timeToAutoFinish);
        mHandler.sendEmptyMessageDelayed(MSG_ENTER_GAME, timeToAutoFinish);
    }

    /**
     * MSG_ENTER_GAME_REAL is removed first so that a queued hand-off cannot enter the game again
     * after finish; instance is cleared even when it was already null.
     */
    public static void exit() {
        if (instance != null) {
            instance.mHandler.removeMessages(MSG_ENTER_GAME_REAL);
            instance.finish();
        }
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
