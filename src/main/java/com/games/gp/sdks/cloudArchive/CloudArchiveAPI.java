/*
 * Bridges cloud archive and login calls to Unity: bindAccount runs on the UI thread, while upload,
 * download, notifyDownloadResult and getStatus run on a ThreadPool thread with the last logged-in
 * user id, and each reports a string to the given object and method through
 * UnityHelper.UnitySendMessage. Errors are swallowed, so Unity gets an empty or partial reply
 * instead of an exception. The other methods work synchronously on SharedPreferences files in the
 * app's data directory.
 */
package com.games.gp.sdks.cloudArchive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.login.api.LoginAPI;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.models.LoginStatus;
import com.games.gp.sdks.manager.CloudArchiveManager;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CloudArchiveAPI {

    /**
     * Runs the login UI on the UI thread; Unity gets JSON whose status is "1" only for
     * LoginStatus.SUCCESS and "0" otherwise, with userId taken from platID.
     */
    public static void bindAccount(final String objectName, final String methodName) {
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LoginAPI.show(new Action<LoginResultMsg>() {
                    @Override
                    public void onResult(LoginResultMsg resultMsg) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("status", resultMsg.status == LoginStatus.SUCCESS ? "1" : "0");
                            result.put("userId", resultMsg.platID);
                        }catch (Exception e){}
                        // Sent even if a put failed, so the JSON may lack userId or both fields.
                        UnityHelper.UnitySendMessage(objectName, methodName, result.toString());
                    }
                });
            }
        });
    }

    /**
     * On a pool thread, forwards the manager's reply for the last logged-in user to Unity
     * unchanged, or an empty string if the call throws.
     */
    public static void upload(final int vipLevel,final String filePath, final String objectName, final String methodName) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try{
                    result = CloudArchiveManager.getCloudArchive().upload(vipLevel,filePath, LoginAPI.getLastLoginUserId());
                }catch (Exception e){}
                UnityHelper.UnitySendMessage(objectName, methodName, result);
            }
        });
    }

    /**
     * When the reply is JSON with status 1 and a non-empty data.content, the content is moved into
     * a cache file so Unity gets its path instead.
     */
    public static void download(final String objectName, final String methodName) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try{
                    result = CloudArchiveManager.getCloudArchive().download(LoginAPI.getLastLoginUserId());
                }catch (Exception e){}

                // An empty or non-JSON reply makes the constructor throw, and the raw reply is
                // sent as it is.
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status", 0);
                    if (status == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String content = data.optString("content", "");
                            if (!TextUtils.isEmpty(content)) {
                                File archive = new File(GlobalHelper.getmCurrentActivity().getCacheDir(), "__carchive_.log");
                                Logger.i(archive.getAbsolutePath());
                                // Any earlier download's file is removed before the new content is
                                // written.
                                if (archive.exists()) {
                                    archive.delete();
                                }
                                FileUtil.writeFile(archive, content);
                                // Removing content from the nested data object also changes json,
                                // so Unity gets, for example, status 1, data without content, a
                                // path ending in __carchive_.log, and key "lt".
                                data.remove("content");
                                json.put("path", archive.getAbsolutePath());
                                json.put("key", "lt");
                                result = json.toString();
                            }
                        }
                    }
                } catch (Exception e) {}

                UnityHelper.UnitySendMessage(objectName, methodName, result);
            }
        });
    }

    /**
     * Same pattern as upload: the manager's reply, or "" on an exception, goes to Unity.
     */
    public static void notifyDownloadResult(final String objectName, final String methodName) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try{
                     result = CloudArchiveManager.getCloudArchive().notifyDownloadResult(LoginAPI.getLastLoginUserId());
                }catch (Exception e){}
                UnityHelper.UnitySendMessage(objectName, methodName, result);
            }
        });
    }

    /**
     * type is passed to the manager unchanged, and the reply is forwarded as with upload.
     */
    public static void getStatus(final int type,final String objectName, final String methodName) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                     result = CloudArchiveManager.getCloudArchive().getStatus(type, LoginAPI.getLastLoginUserId());
                }catch (Exception e){}
                UnityHelper.UnitySendMessage(objectName, methodName, result);
            }
        });
    }

    /**
     * Copies every entry of the source preferences file into the target file as a string and
     * returns true once the edits are queued; keys already in target that source lacks are kept.
     */
    public static boolean rewriteArchive(String source, String target) {
        try {
            Logger.i("source=" + source);
            Logger.i("target=" + target);
            Context context = GlobalHelper.getmCurrentActivity();
            SharedPreferences sp = context.getSharedPreferences(source, Context.MODE_PRIVATE);
            SharedPreferences targetSp = context.getSharedPreferences(target, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = targetSp.edit();
            Map<String, ?> all = sp.getAll();
            Set<String> keySet = all.keySet();
            for (String key : keySet) {
                Object value = all.get(key);
                // Every value is stored through toString, so an int 5 becomes the string "5";
                // readers of target must parse values back.
                edit.putString(key, value.toString());
            }
            // apply commits to memory at once and writes to disk in the background, so true does
            // not mean the file is on disk yet.
            edit.apply();
            return true;
        }catch (Exception e){}
        return false;
    }

    public static String getGameArchivePath() {
        Context context = GlobalHelper.getmCurrentActivity();
        // The path is in the context's data directory, which differs for each device user. The
        // method returns "" when the file does not exist.
        String path = context.getApplicationInfo().dataDir + "/shared_prefs/"+ context.getPackageName() + ".v2.playerprefs.xml";
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return "";
    }

    /**
     * Builds three paths under shared_prefs without checking that the files exist; if anything
     * throws, the JSON holds only the keys put before it.
     */
    public static String getGameArchivePathWithSDK() {
        JSONObject result = new JSONObject();
        try {
            Context context = GlobalHelper.getmCurrentActivity();
            String gamePath = context.getApplicationInfo().dataDir + "/shared_prefs/"+ context.getPackageName() + ".v2.playerprefs.xml";
            String sdkSpPath = context.getApplicationInfo().dataDir + "/shared_prefs/"+ context.getPackageName() + ".xml";
            String unitySpPath = context.getApplicationInfo().dataDir + "/shared_prefs/ad_info_file.xml";
            result.put("game_archive", gamePath);
            result.put("sdk_base", sdkSpPath);
            result.put("host_setting", unitySpPath);
        }catch (Exception e){}
        return result.toString();
    }
}
