package com.games.gp.sdks.applog;

import org.json.JSONObject;

/**
 * One app log: its id, type and local time (seconds), the url it goes to and the data it sends.
 * The cache keeps it as JSON and reads it back through LogHelper.
 */
abstract class ILog {
    private long logId;
    private int logType;
    private long localTime;

    ILog(int logType) {
        this.logType = logType;
        this.logId = IDCreator.createId();
        // Seconds, unlike BaseLog's milliseconds.
        this.localTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Rebuilds a cached log without calling IDCreator, so reading a log back does not use up an
     * id.
     */
    ILog(JSONObject json) {
        parseFromJson(json);
    }

    long getLogId() {
        return logId;
    }

    int getLogType() {
        return logType;
    }

    long getLocalTime() {
        return localTime;
    }

    abstract String getUrl();

    /** The fields sent to the server. */
    void writeToJson(JSONObject jsonObject) {
        try {
            // Only logId goes in the send data; subclasses add their own fields. Type and time are
            // added only by toWriteData.
            jsonObject.put("logId", logId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    void parseFromJson(JSONObject jsonObject) {
        // Missing keys read as 0, so an entry without "logType" becomes type 0, which LogHelper
        // does not know.
        logId = jsonObject.optLong("logId", 0);
        logType = jsonObject.optInt("logType", 0);
        localTime = jsonObject.optLong("localTime", 0);
    }

    JSONObject getSendData() {
        JSONObject json = new JSONObject();
        writeToJson(json);
        return json;
    }

    /** The send data plus the type and local time, as the cache keeps it. */
    JSONObject toWriteData() {
        JSONObject json = getSendData();
        try {
            json.put("logType", logType);
            json.put("localTime", localTime);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return json;
    }
}
