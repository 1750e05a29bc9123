/*
 * Unity player activity that wires the SDK together. onCreate installs default user and connect
 * implementations when none exist, records itself as the current activity, and then starts
 * home-key watching, network reporting, share and platform setup and a pay-log upload. The
 * lifecycle callbacks report guide events with fixed ids and flush LogCache. onActivityResult
 * passes each result to the registered OnResultListener objects. The order inside onCreate matters
 * because later calls, such as PayLogManager.flush, look up the current activity through
 * GlobalHelper.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.games.gp.sdks.aab.AabResControler;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.UserImpl;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.applog.GameEventsSwichManager;
import com.games.gp.sdks.events.LEventsManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.screen.adapter.ScreenManager;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.obtalor.sdk.heart.HeartManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKMainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and used by the background thread and the delayed task started there.
     */
    public static SDKMainActivity mainAct = null;
    private Handler mHandler = new Handler();

    /**
     * Read and cleared by onResume: when it is true, the next resume sends one JoinFBGrop event
     * and resets it.
     */
    public static boolean isJumpToFBGroup = false;

    public void addActivityResultListener(OnResultListener listener) {
        Logger.e("addActivityResultListener  >>" + listener);
        // contains compares with equals, so registering the same listener twice keeps one entry,
        // and that listener is notified once per result.
        if (mActivityResultCallbacks.contains(listener)) {
            return;
        }
        Logger.e("addActivityResultListener success");
        mActivityResultCallbacks.add(listener);
    }

    public void removeActivityResultListener(OnResultListener listener) {
        Logger.e("removeActivityResultListener  >>" + listener);
        mActivityResultCallbacks.remove(listener);
    }

    /**
     * Keeps listeners in registration order; onActivityResult calls them by index and skips null
     * entries.
     */
    private ArrayList<OnResultListener> mActivityResultCallbacks = new ArrayList<OnResultListener>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A default is installed only when nothing was registered earlier, so an implementation
        // set before onCreate is kept.
        IUser user = GlobalHelper.getUserImpl();
        if (user == null) {
            GlobalHelper.setUserImpl(new UserImpl());
        }

        IConnect connect = GlobalHelper.getConnectImpl();
        if (connect == null) {
            GlobalHelper.setConnectImpl(new IConnect() {
                @Override
                public String getRemoteStringParam(String key, String defValue) {
                    return RALVATIX.getRemoteStringParam(key, defValue);
                }

                @Override
                public void onLoginResult(boolean success) {
                    // Each login outcome goes to NetChecker, triggers install tracking and is
                    // reported as _loginEvent with success or fail.
                    NetChecker.SendLoginResult(success);
                    AppLog.installTracking();
                    if (success) {
                        AppLog.reportSDKEvents("_loginEvent", "success");
                    } else {
                        AppLog.reportSDKEvents("_loginEvent", "fail");
                    }
                }

                @Override
                public void onRegResult(boolean success) {
                    NetChecker.SendRegResult(success);

                    AppLog.installTracking();
                    if (success) {
                        // A successful registration reports both reg and success, so the success
                        // count includes new registrations.
                        FacebookShareManager.sendCompletedRegistrationEvent();
                        AppLog.reportSDKEvents("_loginEvent", "reg");
                        AppLog.reportSDKEvents("_loginEvent", "success");
                    } else {
                        AppLog.reportSDKEvents("_loginEvent", "reg_fail");
                    }
                }

                @Override
                public void onGotPacksList(String result) {
                    try {
                        JSONObject res = new JSONObject(result);
                        JSONObject params = res.optJSONObject("param");
                        if (params != null) {
                            if (params.has("sys_events")) {
                                // getInt throws when a key is present but not a number, which
                                // skips the remaining params and the events array but not the
                                // guide report below.
                                int sendSys = params.getInt("sys_events");
                                DataCenter.SetIntToSp("sys_events_send", sendSys);
                            }
                            if (params.has("heartRate")) {
                                int heartRate = params.getInt("heartRate");
                                HeartManager.startHeart(GlobalHelper.getmCurrentActivity().getApplication(), heartRate);
                            }
                            if (params.has("disableAdLog")) {
                                int disableAdLog = params.getInt("disableAdLog");
                                // Only the value 1 turns sending off; any other number turns it
                                // on, e.g. 0 or 2 both set isSendLog to true.
                                Constants.isSendLog = disableAdLog != 1;
                            }
                        }
                        JSONArray arrs = res.optJSONArray("events");
                        if (arrs != null) {
                            GameEventsSwichManager.setEventSwitchs(arrs);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Kept apart from the parsing block so the guide event is still sent when
                    // result is not valid JSON; its result field is false only for a null or empty
                    // string.
                    try {
                        JSONObject guideData = new JSONObject();
                        guideData.put("id", -20);
                        guideData.put("result", !TextUtils.isEmpty(result));
                        AppLog.reportSDKEvents("guide", guideData.toString());
                    } catch (Exception ex) {

                    }
                }
            });
        }
        // The activity is published before DoInit and the tasks below because the network thread,
        // the delayed task and PayLogManager.flush all reach it through mainAct or GlobalHelper.
        mainAct=this;
        GlobalHelper.setCurrentActivity(this);
        DoInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] net = Sysgetter.getNetworkClass(mainAct);
                // getNetworkClass returns the class label and then the type code; e.g. with no
                // available network the event is NetTypes_Unknown with value -3.
                if (net.length != 2) {
                    return;
                }
                String str = "NetTypes_" + net[0];
                FirebaseAnalystics.Send(str, net[1]);
            }
        }).start();
        OnResultListener listener = FacebookShareManager.Init(this);
        if (listener != null) {
            mActivityResultCallbacks.add(listener);
        }
        // Runs one second later on the thread that created mHandler. setFirstEnter runs before
        // isFirstGame is checked; FirstLogin is sent only when isFirstGame is true, while ReLogin
        // is sent on every onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.setFirstEnter();
                if (DataCenter.isFirstGame()) {
                    FirebaseAnalystics.Send("FirstLogin", "");
                    FacebookShareManager.sendEvent("FirstLogin", "");
                    if (RALVATIX.isInstallFB()) {
                        FirebaseAnalystics.Send("fb_IsInstall", "");
                    }
                }
                FirebaseAnalystics.Send("ReLogin", "");
                FacebookShareManager.sendEvent("ReLogin", "");
                ExitPushManager.getInstance().Initialize(mainAct);
            }
        }, 1000);
        PlatManager.getPlat().initialize(this);
        FacebookShareManager.sendAppActivatedEvent();
        PayLogManager.flush();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Unity", "onRequestPermissionsResult: " + PermissionUtils.hasReadStoragePermission(mainAct));
        if (!PermissionUtils.hasReadStoragePermission(mainAct)) {
            UnityHelper.UnitySendMessage("SDKLinkUI", "RefuseStoragePermission", "");
        }

        // Builds a map from each permission name to its grant result and sends it to Unity; -2
        // replaces the result whenever shouldShowRequestPermissionRationale returns false.
        if (permissions != null && permissions.length > 0) {
            JSONObject jo = new JSONObject();
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i];
                // Expects grantResults to be at least as long as permissions, since both arrays
                // are read with the same index.
                int val = grantResults[i];
                boolean isMustShow = ActivityCompat.shouldShowRequestPermissionRationale(SDKMainActivity.this, key);
                if (!isMustShow) {//权限不弹窗
                    val = -2;
                }
                try {
                    jo.put(key, val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UnityHelper.UnitySendMessage("SDKLinkUI", "onRequestPermissionsResult", jo.toString());
        }
    }

    private void DoInit() {
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Short and long home presses both flush LogCache, the same flush that onPause
                // performs.
                LogCache.flush();
            }

            @Override
            public void onHomeLongPressed() {
                LogCache.flush();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AabResControler.onPause();
        Log.i("Unity", "onPause");
        try {
            JSONObject guideData = new JSONObject();
            // Guide id -60 marks a pause and -70 a resume; a failure while building either event
            // is ignored.
            guideData.put("id", -60);
            AppLog.reportSDKEvents("guide", guideData.toString());
        } catch (Exception ex) {

        }
        LogCache.flush();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AabResControler.onResume();
        try {
            JSONObject guideData = new JSONObject();
            guideData.put("id", -70);
            AppLog.reportSDKEvents("guide", guideData.toString());
        } catch (Exception ex) {

        }
        if (isJumpToFBGroup) {
            FirebaseAnalystics.Send("JoinFBGrop", "Back");
        }
        isJumpToFBGroup = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each listener receives true along with the raw request code, result code and intent,
        // whatever the result code is; listeners run before LEventsManager and the superclass.
        if (null != mActivityResultCallbacks && mActivityResultCallbacks.size() > 0) {
            ActivityResultData _data = new ActivityResultData();
            _data.requestCode = requestCode;
            _data.resultCode = resultCode;
            _data.intent = data;
            for (int i = 0; i < mActivityResultCallbacks.size(); i++) {
                OnResultListener listener = mActivityResultCallbacks.get(i);
                if (listener != null) {
                    listener.OnResult(true, _data);
                }
            }
        }
        LEventsManager.sendOnActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void setContentView(View view) {
        // fitNotch may return a replacement view; when it returns null, the original view is used
        // unchanged.
        View newView = ScreenManager.fitNotch(this, view);
        if (null != newView) {
            view = newView;
        }
        super.setContentView(view);
    }
}
