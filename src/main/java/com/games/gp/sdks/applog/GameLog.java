/*
 * Game event log of type 5 that carries a group and an action. These are stored in its JSON form
 * as "event" and "action" next to the fields written by ILog, and it is always sent to
 * LogUrlConfig.URL_EVENTS_LOG. The JSON constructor passes a cached entry to ILog for rebuilding.
 */
package com.games.gp.sdks.applog;

import com.games.gp.sdks.LogUrlConfig;

import org.json.JSONObject;

public class GameLog extends ILog {
    private String group;
    private String action;

    GameLog(JSONObject json) {
        super(json);
    }

    GameLog(String group,String action) {
        // Type 5 is the only type that AppLogCache scans when flushing, so these logs are the ones
        // that get cached and resent.
        super(5);
        this.group = group;
        this.action = action;
    }

    @Override
    void writeToJson(JSONObject jsonObject) {
        super.writeToJson(jsonObject);
        try {
            jsonObject.put("event", group);
            jsonObject.put("action", action);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    void parseFromJson(JSONObject jsonObject) {
        super.parseFromJson(jsonObject);
        try {
            // A missing key becomes "" instead of null.
            group = jsonObject.optString("event", "");
            action = jsonObject.optString("action", "");
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    String getUrl() {
        return LogUrlConfig.URL_EVENTS_LOG;
    }
}
