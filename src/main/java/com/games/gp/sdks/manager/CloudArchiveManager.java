package com.games.gp.sdks.manager;

import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.account.URLConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * The cloud archive of a login user id on the game server: upload a file's content, download it
 * again, tell the server the download was taken, ask its status. Each call blocks and returns the
 * server's answer text ("" when the post fails), so call them off the UI thread.
 */
public class CloudArchiveManager {
    /**
     * Paths relative to URLConfig.SERVER_ROOT.
     */
    private static final String URL_UPLOAD = "cloudArchive/upload";
    private static final String URL_DOWNLOAD = "cloudArchive/download";
    private static final String URL_NOTIFY = "cloudArchive/notify";
    private static final String URL_STATUS = "cloudArchive/status";

    private static CloudArchiveManager instance = null;

    /**
     * Created lazily without a lock. The class keeps no other state.
     */
    public static CloudArchiveManager getCloudArchive() {
        if (instance == null) {
            instance = new CloudArchiveManager();
        }
        return instance;
    }

    /**
     * The whole file is read into memory and sent as the "content" string. Exceptions from reading
     * the file or building the JSON reach the caller.
     */
    public String upload(int vipLevel, String filePath, String userId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        // Sent as a number, not as text.
        json.put("vipLevel", vipLevel);
        json.put("content", FileUtil.readFile(new File(filePath)));
        return GPHttp.postString(URLConfig.SERVER_ROOT + URL_UPLOAD, "", json);
    }

    public String download(String userId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        return GPHttp.postString(URLConfig.SERVER_ROOT + URL_DOWNLOAD, "", json);
    }

    public String notifyDownloadResult(String userId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        return GPHttp.postString(URLConfig.SERVER_ROOT + URL_NOTIFY, "", json);
    }

    public String getStatus(int type, String userId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        // The type number is passed through as given.
        json.put("type", type);
        return GPHttp.postString(URLConfig.SERVER_ROOT + URL_STATUS, "", json);
    }
}
