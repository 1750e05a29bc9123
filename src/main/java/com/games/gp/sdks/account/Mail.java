package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One mail as the server sends it, plus the local read (isRead) and reward (isReward) state,
 * 0 for not yet and 1 for done.
 */
public class Mail {
    public int id;
    public String title = "";
    public String content = "";
    public String reward = "";
    public long time;
    public int isRead = 0;
    public int isReward = 0;

    public Mail() {
    }

    /**
     * Missing fields fall back to 0 or "", so a partial server object still makes a mail, with id
     * 0 when it has no id.
     */
    public Mail(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title", "");
        content = json.optString("content", "");
        reward = json.optString("reward", "");
        time = json.optLong("time");
        isRead = json.optInt("isRead", 0);
        isReward = json.optInt("isReward", 0);
    }

    /**
     * Writes the same keys the JSON constructor reads, so the output parses back into an equal
     * mail, read and reward state included.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("content", content);
            json.put("reward", reward);
            json.put("time", time);
            json.put("isRead", isRead);
            json.put("isReward", isReward);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return json;
    }

    /**
     * The mails as a JSON array text; a null list gives "[]".
     */
    public String toJson(ArrayList<Mail> mails) {
        JSONArray array = new JSONArray();
        if (mails != null) {
            for (Mail mail : mails) {
                array.put(mail.toJson());
            }
        }
        return array.toString();
    }
}
