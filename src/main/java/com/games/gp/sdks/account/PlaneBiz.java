package com.games.gp.sdks.account;

import android.text.TextUtils;

import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;

import org.json.JSONObject;

/**
 * Blocking posts for mail, arena and the game logs; each returns the server's answer text, or ""
 * when the post fails. Call them off the UI thread.
 */
public class PlaneBiz {
    private static PlaneBiz instance = null;

    /**
     * Made on first use without locking. The class has no fields, so every instance behaves the
     * same.
     */
    public static PlaneBiz getInstance() {
        if (instance == null) {
            instance = new PlaneBiz();
        }
        return instance;
    }

    /**
     * params is a JSON object text of extra fields for the request; empty or unparsable text posts
     * only the basic params.
     */
    public String getMailList(String params) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(params)) {
                json = new JSONObject(params);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return GPHttp.postString(URLConfig.getUrlGetMailList(), "", json);
    }

    public String getArenaList() {
        return GPHttp.postString(URLConfig.getURL_GET_ARENA_List(), "", new JSONObject());
    }

    public String getArenaRival() {
        return GPHttp.postString(URLConfig.getURL_GET_ARENA_Rival(), "", new JSONObject());
    }

    /**
     * All four values go as the strings given, with no check or conversion.
     */
    public String submitArenaResult(String rival_uid, String is_win, String my_score, String rival_score) {
        JSONObject json = new JSONObject();
        try {
            json.put("rival_uid", rival_uid);
            json.put("is_win", is_win);
            json.put("my_score", my_score);
            json.put("rival_score", rival_score);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return GPHttp.postString(URLConfig.getURL_SUB_ARENA_Result(), "", json);
    }

    /**
     * Posts one game log (data) to the log server. A non-empty callback names the method of the
     * "SDKLinkUI" object that gets the answer.
     */
    public String addRechargeLog(String callback, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        String ret = GPHttp.postString(URLConfig.getUrlAddRechargeLog(), "", json);
        // The game gets the answer even when the post failed, as "".
        if (!TextUtils.isEmpty(callback)) {
            // Sent on the calling thread before this returns.
            UnityHelper.UnitySendMessage("SDKLinkUI", callback, ret);
        }
        return ret;
    }
}
