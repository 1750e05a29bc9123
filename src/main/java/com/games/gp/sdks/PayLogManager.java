/*
 * Records one payment attempt at a time as a JSON object in tmp.log, then moves finished attempts
 * into a JSON array in pay.log and uploads them. startSession must come first because it writes
 * bt, the start time in milliseconds. Each later step reads the tmp record, stores the seconds
 * elapsed since bt under its own key, and writes the record back. endSession appends the record to
 * pay.log, deletes tmp.log and calls flush. flush posts each stored record on the thread pool and
 * drops the ones the server acknowledges.
 */
package com.games.gp.sdks;

import android.content.Context;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pay_log
 */
public class PayLogManager {
    /**
     * mTmpLogLock serializes access to tmp.log and mLogLock to pay.log; readLogs takes no lock
     * itself, so every caller holds mLogLock around it.
     */
    private static final Lock mLogLock = new ReentrantLock();
    private static final Lock mTmpLogLock = new ReentrantLock();
    /**
     * Millisecond base for the st field; while it stays 0, st holds seconds since the epoch rather
     * than since game start.
     */
    public static long gameStartTime = 0;

    /**
     * Always returns true, so every issendlog guard in this class passes.
     */
    public static boolean issendlog() {
        return true;
    }

    public static void startSession(Context con, int cid, String playId, String price, String payType) {
        if (!issendlog()) {
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("cid", cid);
            jo.put("product", playId);
            jo.put("price", price);
            jo.put("payT", payType);
            // bt also serves as the record's key, because removeLog matches on it after a
            // successful upload.
            jo.put("bt", System.currentTimeMillis());
            // Example: gameStartTime 5,000 and now 65,500 give st = 60; integer division drops the
            // fraction of a second.
            jo.put("st", (System.currentTimeMillis() - gameStartTime) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToTmpFile(jo);
    }

    public static void addRetStatus(int code, String msg) {
        if (!issendlog()) {
            return;
        }
        // readTmpJson returns an empty object when tmp.log holds nothing, so a step called without
        // startSession still writes a record, and its elapsed time then counts from bt 0.
        JSONObject jo = readTmpJson();
        try {
            jo.put("code", code);
            jo.put("cMsg", msg);
            // Example: bt 1,000,000 and now 1,012,900 give rt = 12.
            jo.put("rt", (System.currentTimeMillis() - jo.optLong("bt", 0)) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToTmpFile(jo);
    }

    public static void startCheck() {
        if (!issendlog()) {
            return;
        }
        JSONObject jo = readTmpJson();
        try {
            jo.put("ck", (System.currentTimeMillis() - jo.optLong("bt", 0)) / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToTmpFile(jo);
    }

    public static void endCheck(boolean result, String msg) {
        if (!issendlog()) {
            return;
        }
        JSONObject jo = readTmpJson();
        try {
            jo.put("cr", result ? "1" : "0");
            jo.put("ct", (System.currentTimeMillis() - jo.optLong("bt", 0)) / 1000);
            jo.put("crm", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToTmpFile(jo);
    }

    public static void addError(String msg) {
        if (!issendlog()) {
            return;
        }
        JSONObject jo = readTmpJson();
        try {
            // optString yields an empty string when err is absent, so the first message is stored
            // alone and later ones are joined with #, e.g. timeout then denied becomes
            // timeout#denied.
            String err = jo.optString("err");
            if ("".equals(err)) {
                err = msg;
            } else {
                err += "#" + msg;
            }
            jo.put("err", err);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToTmpFile(jo);
    }

    public static void endSession() {
        if (!issendlog()) {
            return;
        }
        JSONObject jo = readTmpJson();
        try {
            jo.put("end", (System.currentTimeMillis() - jo.optLong("bt", 0)) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The append comes before the delete, so an interruption before the append finishes
            // leaves the record in tmp.log, where checkTmp moves it on the next flush.
            writeToFile(jo);
            clearTmpFile();
            flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        if (!issendlog()) {
            return;
        }
        // A record left in tmp.log by a session that never reached endSession is moved into
        // pay.log first, so it is uploaded as well.
        checkTmp();
        JSONArray logs = null;
        // The lock covers only the read; uploads run after it is released, and each successful one
        // takes it again inside removeLog.
        mLogLock.lock();
        try {
            logs = readLogs();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLogLock.unlock();
        }
        if (null == logs || logs.length() == 0) {
            return;
        }
        if (!issendlog()) {
            return;
        }
        Logger.i("logs.length==" + logs.length());
        for (int i = 0; i < logs.length(); i++) {
            try {
                final JSONObject json = logs.getJSONObject(i);
                ThreadPool.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("pay_data", json.toString());
                            json.put("send_time", System.currentTimeMillis());
                            String rst = GPHttp.postString(URLConfig.getUrlSdkPayLog(), "", data);
                            JSONObject jsonRsp = null;
                            if (rst != null && !"".equals(rst)) {
                                jsonRsp = new JSONObject(rst);
                            }
                            // Only a reply that parses as JSON and has a nonzero status removes
                            // the record; an empty reply, status 0 or any exception keeps it in
                            // pay.log for the next flush.
                            if (jsonRsp != null && jsonRsp.optInt("status", 0) != 0) {
                                // Removal goes by bt, so all stored records with the same start
                                // time go together, and a record without bt removes every record
                                // whose bt is missing or 0.
                                removeLog(json.optLong("bt", 0));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void checkTmp() {
        if (!issendlog()) {
            return;
        }
        JSONObject tmp = readTmpJson();
        // Only a nonempty tmp record is moved; flag 1 marks it as moved by checkTmp rather than
        // completed by endSession.
        if (null == tmp || !tmp.keys().hasNext()) {
            return;
        }
        try {
            tmp.put("flag", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeToFile(tmp);
        clearTmpFile();
    }

    /**
     * Both file paths depend on GlobalHelper's current activity, so that activity must be set
     * before any of these methods run; SDKMainActivity sets it in onCreate before calling flush.
     */
    private static Context getContext() {
        return GlobalHelper.getmCurrentActivity();
    }

    private static String getTmpPath() {
        return getContext().getFilesDir() + "/tmp.log";
    }

    private static String getLogPath() {
        return getContext().getFilesDir() + "/pay.log";
    }

    private static void writeToTmpFile(JSONObject jo) {
        if (!issendlog()) {
            return;
        }
        mTmpLogLock.lock();
        try {
            FileUtil.writeJSONObject(getTmpPath(), jo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mTmpLogLock.unlock();
        }
    }

    private static JSONObject readTmpJson() {
        if (!issendlog()) {
            return null;
        }
        mTmpLogLock.lock();
        try {
            // A null result is replaced by an empty object, so callers can add fields without
            // checking for null.
            JSONObject res = FileUtil.readJSONObject(new File(getTmpPath()));
            if (null == res) {
                res = new JSONObject();
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        } finally {
            mTmpLogLock.unlock();
        }
    }

    private static void clearTmpFile() {
        if (!issendlog()) {
            return;
        }
        mTmpLogLock.lock();
        try {
            File f = new File(getTmpPath());
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mTmpLogLock.unlock();
        }
    }

    private static void writeToFile(JSONObject jo) {
        if (!issendlog()) {
            return;
        }
        mLogLock.lock();
        try {
            Logger.e("writeToFile");
            // Reads the whole array, appends one record and writes the whole array back; holding
            // mLogLock stops a concurrent removeLog from overwriting the append.
            JSONArray jarr = readLogs();
            if (null == jarr) {
                jarr = new JSONArray();
            }
            jarr.put(jo);
            FileUtil.writeJSONArray(getLogPath(), jarr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLogLock.unlock();
        }
    }

    private static JSONArray readLogs() {
        if (!issendlog()) {
            return null;
        }
        try {
            return FileUtil.readJSONArray(new File(getLogPath()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void removeLog(long bt) {
        if (!issendlog()) {
            return;
        }
        mLogLock.lock();
        try {
            JSONArray arrs = readLogs();
            if (null == arrs) {
                return;
            }
            JSONArray newarr = new JSONArray();
            // Rebuilds the array without matching entries; an element that is not an object is
            // also dropped, because getJSONObject throws and the element is skipped.
            for (int i = 0; i < arrs.length(); i++) {
                try {
                    JSONObject ji = arrs.getJSONObject(i);
                    long bti = ji.optLong("bt");
                    if (bti != bt) {
                        newarr.put(ji);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileUtil.writeJSONArray(getLogPath(), newarr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLogLock.unlock();
        }
    }
}
