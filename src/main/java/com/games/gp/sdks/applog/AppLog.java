/*
 * Entry point for SDK and game event logging and for install tracking. initLog prepares ID
 * creation and event switches, then flushes cached logs at once and every five minutes afterwards.
 * The two report methods gate each event on a server switch before handing a GameLog to
 * AppLogReport. installTracking posts install details once, retrying on failure within a
 * per-process limit and a persisted limit.
 */
package com.games.gp.sdks.applog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.LogUrlConfig;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AppLog {

    private static final AtomicInteger retryTime = new AtomicInteger(0);
    private static final AtomicBoolean isSending = new AtomicBoolean(false);

    public static void initLog(Context context){
        IDCreator.initCreator();
        GameEventsSwichManager.doInit();

        AppLogCache.flushLog(context);

        // The Timer first fires after 300000 ms and then repeats every 300000 ms on its own
        // thread. Each run uses whichever activity is current at that moment.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Context context= GlobalHelper.getmCurrentActivity();
                AppLogCache.flushLog(context);
            }
        }, 5 * 60000, 5 * 60000);
    }

    public static void reportSDKEvents(String action,String json){
        // The switch defaults to 1 (enabled), so events are dropped only when 0 has been stored
        // under "sys_events_send".
        int system_event_upload_switch = DataCenter.GetIntFromSp("sys_events_send", 1);
        if (0 == system_event_upload_switch){
            Logger.i("事件("+action+")不需要发送， 服务器未开启");
            return;
        }

        // The GameLog constructor takes (group, action), so action is stored as the group
        // ("event") and json is stored as the action field.
        final GameLog log = new GameLog(action,json);
        AppLogReport.sendLog(log);
    }

    /**
     * 上传游戏行为数据
     */
    public static void reportGameLog(String action,String json){
        //检查事件开关
        if (GameEventsSwichManager.checkCanUpload(action) == false){
            Logger.i("事件("+action+")不需要发送， 服务器未开启");
            return;
        }

        final GameLog log = new GameLog(action,json);
        AppLogReport.sendLog(log);
    }

    /**
     * 安装发包
     */
    public static void installTracking() {
        // compareAndSet lets only one tracking attempt run at a time. The worker clears the flag
        // after success and before each retry.
        if (!isSending.compareAndSet(false, true)) return;

        // Two limits apply. retryTime allows three failed attempts per process run, and the
        // persisted retryTimes stops at 6 across launches. Trace: a first run fails three times
        // and stores 3; the next launch can fail three more times and reach 6. Success stores 6,
        // so any later call returns immediately.
        if (retryTime.get() >= 3) return;
        final int retryTimes = DataCenter.GetIntFromSp("retryTimes", 0);
        if(retryTimes >= 6) return;
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                try {
                    param.put("install_ts", Utils.getFirstInstallTime());
                    param.put("os", "android");
                    param.put("os_version", ""+android.os.Build.VERSION.RELEASE);
                    param.put("brand", android.os.Build.BRAND);
                } catch (Exception e) {}
                final String s = GPHttp.postLog(LogUrlConfig.URL_TRACKING, param);
                // An empty or null response counts as failure.
                if (TextUtils.isEmpty(s)) {
                    DataCenter.SetIntToSp("retryTimes", retryTimes+1);
                    retryTime.getAndIncrement();

                    try {
                        // A 3-second pause runs before the retry, and it blocks this pool thread.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 释放发送标记，否则重试会被直接跳过
                    isSending.set(false);
                    // The retry goes through installTracking again, so both limits are re-checked
                    // and a new pool task is submitted.
                    installTracking();
                }else{
                    DataCenter.SetIntToSp("retryTimes", 6);
                    isSending.set(false);
                }
            }
        });
    }

}
