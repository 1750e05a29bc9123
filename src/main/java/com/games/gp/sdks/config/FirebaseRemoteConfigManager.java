/*
 * Loads Firebase Remote Config once and serves its values with caller defaults. initModule sets a
 * one-hour minimum fetch interval and starts a fetch. On completion the values are activated, a
 * few are copied to DataCenter preferences or used to start the heartbeat and the update prompt,
 * and a latch is released so waitRemoteConfig callers can go on. The typed getters read active
 * values and return the default when the module is uninitialized or a key's value is empty.
 */
package com.games.gp.sdks.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obtalor.sdk.heart.HeartManager;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class FirebaseRemoteConfigManager {
    /**
     * Null until initModule succeeds in getting the instance; every getter checks it through
     * isHasKey.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Released by the fetch listener whether the fetch succeeds or fails, and never reset, so
     * later waitRemoteConfig calls return at once.
     */
    private static CountDownLatch mRemoteConfigLatch = new CountDownLatch(1);
    /**
     * Blocks until the first fetch completes, then reads the key. Calling it on the main thread
     * before then would block the listener that releases the latch, since addOnCompleteListener
     * without an executor runs there; after an interrupt it just reads the current value.
     */
    public static String waitRemoteConfig(String key,String def) {
        if (mRemoteConfigLatch.getCount() == 0) {
            return getString(key, def);
        }
        try {
            mRemoteConfigLatch.await();
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return getString(key, def);
    }

    /**
     * Must run before waitRemoteConfig is used: if getting the instance or starting the fetch
     * throws, the latch is never released.
     */
    public static void initModule() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fetchConfig() {
        Logger.i("RemoteConfig fetchConfig");
        long cacheExpiration = 3600; // 1 hour in seconds.
        // The 3600 seconds here override the settings interval for this fetch. The values are
        // activated before the listener runs. The listener is not bound to an activity: the
        // launcher may stop before the fetch completes, and the latch must still be released.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .onSuccessTask(new SuccessContinuation<Void, Boolean>() {
                @Override
                public Task<Boolean> then(Void unused) {
                    return mFirebaseRemoteConfig.activate();
                }
            })
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    Logger.i("RemoteConfig onComplete " + task.isSuccessful());
                    GPHttp.setRemoteConfigComplete(task.isSuccessful());
                    if (task.isSuccessful()) {
                        // The fetched values are active by now, so the reads below see them.
                        try {
                            // Saved so getLoadType can fall back to it when the remote value is
                            // missing; each read has its own try, so one failure does not skip the
                            // rest.
                            long loadType = mFirebaseRemoteConfig.getLong("loadTypeV2");
                            DataCenter.SetIntToSp("loadTypeV2", (int) loadType);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            DataCenter.SetIntToSp("sys_events_send", (int) mFirebaseRemoteConfig.getLong("sys_events"));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            long rate = mFirebaseRemoteConfig.getLong("heartRate");
                            HeartManager.startHeart(GlobalHelper.getmCurrentActivity().getApplication(), (int) rate);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Runs before the latch is released, so the update prompt is set up before
                        // waiting callers resume.
                        checkUpdate();
                    }
                    try {
                        mRemoteConfigLatch.countDown();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Only logs every active key and value; the latch is already released by this
                    // point.
                    try {
                        Set<String> keySet = mFirebaseRemoteConfig.getAll().keySet();
                        for (String key : keySet) {
                            String value = mFirebaseRemoteConfig.getString(key);
                            Logger.i(key + " => " + value);
                        }
                    } catch (Exception e) {}
                }
            });
    }

    /**
     * Picks the load type in this order: remote loadTypeV2, then the value saved by an earlier
     * fetch, then 2 on a 2G network or 0 otherwise. For example, with no remote key and a saved
     * read of -1, a 2G device gets 2.
     */
    public static int getLoadType() {
        int defType = 0;
        long type;
        try {
            defType = Sysgetter.is2GNet(AdSDKApi.GetContext()) ? 2 : 0;
            type = getLong("loadTypeV2", -1);
            if (type == -1) {
                type = DataCenter.GetIntFromSp("loadTypeV2", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return defType;
        }
        if (type == -1)
            type = defType;
        return (int) type;
    }

    /**
     * Expects "flag_versionCode": for "2_120" and an app version code of 118 it shows a forced
     * dialog, while 120 or higher shows none. Any flag but 2 makes the prompt optional, and a
     * malformed value is caught with no dialog.
     */
    private static void checkUpdate() {
        try {
            if (!isHasKey("checkUpdate"))
                return;
            String updateFlags = mFirebaseRemoteConfig.getString("checkUpdate");
            Logger.i("updateFlags=>" + updateFlags);
            String[] split = updateFlags.split("_");
            int flag = Integer.parseInt(split[0]);
            int versionCode = Integer.parseInt(split[1]);
            int curVersionCode = Utils.getVersionCode(AdSDKApi.GetContext());
            if (curVersionCode >= versionCode)
                return;
            showUpdateDialog(flag == 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resource label can be overridden by the title, message, btnConfirm and btnCancel fields
     * of a JSON updateMsg; missing fields keep their resource text, and invalid JSON keeps all
     * four.
     */
    private static void showUpdateDialog(final boolean forceUpdate) {
        Context context = AdSDKApi.GetContext();
        String title_tips = Res.getString(context, "lab_update_tips");
        String content_tips = Res.getString(context, "lab_update_content_gp");
        String title_msg = Res.getString(context, "lab_update_msg");
        String cancel_label = Res.getString(context, "lab_cancel");
        try {
            String configMsg = getString("updateMsg", "");
            if (!TextUtils.isEmpty(configMsg)) {
                JSONObject json = new JSONObject(configMsg);
                title_tips =  json.optString("title", title_tips);
                content_tips = json.optString("message", content_tips);
                title_msg =  json.optString("btnConfirm", title_msg);
                cancel_label =  json.optString("btnCancel", cancel_label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder  builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title_tips);
        builder.setMessage(content_tips);
        // With forceUpdate, both buttons end the process, and the confirm button does so after
        // calling jumpToGPUpdate.
        builder.setPositiveButton(title_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RALVATIX.jumpToGPUpdate();
                if (forceUpdate)
                    System.exit(0);
            }
        });
        builder.setNegativeButton(cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate)
                    System.exit(0);
            }
        });
        Dialog dialog = builder.create();
        // Neither an outside tap nor back can dismiss it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A key counts as present only if its string value is non-empty, so an empty value set
     * remotely is treated the same as a missing key.
     */
    public static boolean isHasKey(String key) {
        try {
            if (mFirebaseRemoteConfig == null)
                return false;
            return !TextUtils.isEmpty(mFirebaseRemoteConfig.getString(key));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The getters share one rule: the default is returned when the module is uninitialized or
     * isHasKey fails; otherwise Firebase converts the active value to the requested type.
     */
    public static boolean getBoolean(String key, boolean def) {
        if (!isHasKey(key)) {
            return def;
        }
        if (mFirebaseRemoteConfig == null)
            return def;
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static String getString(String key, String def) {
        if (!isHasKey(key)) {
            return def;
        }
        if (mFirebaseRemoteConfig == null)
            return def;
        return mFirebaseRemoteConfig.getString(key);
    }

    public static long getLong(String key, long def) {
        if (!isHasKey(key)) {
            return def;
        }
        if (mFirebaseRemoteConfig == null)
            return def;
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static double getDouble(String key, double def) {
        if (!isHasKey(key)) {
            return def;
        }
        if (mFirebaseRemoteConfig == null)
            return def;
        return mFirebaseRemoteConfig.getDouble(key);
    }
}
