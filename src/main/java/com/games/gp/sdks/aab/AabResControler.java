/*
 * Bridges Play asset pack delivery to a Unity game. init records the Unity object and method that
 * receive messages and creates the shared static manager; onResume also creates it if needed, then
 * registers the state listener, and onPause removes it. The download, cancel and remove calls each
 * pass one pack name to the manager, and progress comes back only through the listener. The
 * listener reports each state change to Unity through reportMsg as a JSON string. One of init or
 * onResume must run before any other public method, because only those two create the manager.
 */
package com.games.gp.sdks.aab;

import android.app.Activity;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AabResControler {

    /**
     * Created lazily by init or onResume; getAssetsPath, downloadAssets, cancelDownload and
     * removeDownloadedAssets use it without a null check.
     */
    private static AssetPackManager manager;
    /**
     * Unity object and method that reportMsg targets; set only by init.
     */
    private static String CBObjName;
    private static String CBMethodName;
    /**
     * Static and never reset here, so the cellular-data dialog is requested at most once per
     * process, however many WAITING_FOR_WIFI updates arrive.
     */
    private static boolean waitForWifiConfirmationShown = false;

    /**
     * Each call replaces the callback names, but an existing manager is kept; the manager is built
     * from the current activity's application context.
     */
    public static void init(String callbackObj, String callbackMethod) {
        Activity context = GlobalHelper.getmCurrentActivity();

        CBObjName = callbackObj;
        CBMethodName = callbackMethod;
        if (manager == null) {
            manager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
        }
    }

    /**
     * Sends {"packName","code","msg"} to Unity, where code is the AssetPackStatus value and msg
     * depends on the status (see the listener); if a put throws, nothing is sent.
     */
    private static void reportMsg(String packName, int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packName", packName);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            UnityHelper.UnitySendMessage(CBObjName, CBMethodName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up "assetpack/" + assetPath inside the pack, e.g. ("levels", "a.bundle") becomes
     * "assetpack/a.bundle", and returns its path, offset and size as JSON; "" means the pack has
     * been removed and must be fetched again.
     */
    public static String getAssetsPath(String packName, String assetPath) {
        Logger.i("getAssetsPath:" + packName, "," + assetPath);
        // Locate the asset inside the pack; a missing location means the pack is unusable.
        AssetLocation assetLocation = manager.getAssetLocation(packName, "assetpack/" + assetPath);
        if (assetLocation == null) {
            removeDownloadedAssets(packName);
            return "";
        }

        // If a put throws, the partly filled JSON is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("path", assetLocation.path());
            json.put("offset", assetLocation.offset());
            json.put("size", assetLocation.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Logger.i(json.toString());
        return json.toString();
    }

    /**
     * Starts the fetch only; states arrive through the listener, which is registered only between
     * onResume and onPause.
     */
    public static void downloadAssets(String packName) {
        Logger.i("downloadAssets");
        manager.fetch(Collections.singletonList(packName));
    }

    public static void cancelDownload(String packName) {
        Logger.i("cancelDownload");
        manager.cancel(Collections.singletonList(packName));
    }

    public static void removeDownloadedAssets(String packName) {
        Logger.i("removeDownloadedAssets");
        manager.removePack(packName);
    }


    public static void onPause() {
        if (manager != null) {
            manager.unregisterListener(listener);
        }
    }


    public static void onResume() {
        if (manager == null) {
            manager = AssetPackManagerFactory.getInstance(GlobalHelper.getmCurrentActivity().getApplicationContext());
        }
        // Registered on every resume and removed in onPause, so no updates reach Unity while
        // paused.
        manager.registerListener(listener);
    }


    /**
     * Maps each update to one or more reportMsg calls; msg is the progress fraction while
     * DOWNLOADING, the error code on FAILED, "0"/"1"/"2" for WAITING_FOR_WIFI, and "" or "unknown
     * code" otherwise.
     */
    private static AssetPackStateUpdateListener listener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(final AssetPackState state) {

            switch (state.status()) {
                case AssetPackStatus.UNKNOWN:
                    reportMsg(state.name(), state.status(), "unknown code");
                    break;
                case AssetPackStatus.DOWNLOADING:
                    long downloaded = state.bytesDownloaded();
                    long totalSize = state.totalBytesToDownload();

                    // A fraction, not a percent: 2,500,000 of 10,000,000 bytes gives 0.25, sent as
                    // "0.2500"; String.format uses the default locale, so the decimal separator
                    // can differ.
                    double percent = (double) downloaded / totalSize;
                    String d = String.format("%.4f", percent);
                    Logger.i("PercentDone=" + d);
                    reportMsg(state.name(), state.status(), d);
                    break;

                case AssetPackStatus.COMPLETED:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("COMPLETED");
                    break;

                case AssetPackStatus.FAILED:
                    // The numeric error code travels as text in msg.
                    reportMsg(state.name(), state.status(), "" + state.errorCode());
                    Logger.e("FAILED:" + state.errorCode());
                    break;

                case AssetPackStatus.CANCELED:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("CANCELED");
                    break;
                case AssetPackStatus.PENDING:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("Pending");
                    break;
                case AssetPackStatus.TRANSFERRING:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("TRANSFERRING");
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // The first wait sends "0" and shows the dialog; its result arrives later as
                    // "1" if accepted or "2" if declined, and any other result code sends nothing.
                    if (!waitForWifiConfirmationShown) {
                        reportMsg(state.name(), state.status(), "0");
                        manager.showCellularDataConfirmation(GlobalHelper.getmCurrentActivity())
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        if (resultCode == Activity.RESULT_OK) {
                                            reportMsg(state.name(), state.status(), "1");
                                            Logger.d("Confirmation dialog has been accepted.");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            reportMsg(state.name(), state.status(), "2");
                                            Logger.d("Confirmation dialog has been denied by the user.");
                                        }
                                    }
                                });
                        // Set as soon as the dialog is requested, not in the callback, so a repeat
                        // update while the dialog is open does not show a second one.
                        waitForWifiConfirmationShown = true;
                    }
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("NOT_INSTALLED");
                    break;
            }
        }
    };


}
