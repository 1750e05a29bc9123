/*
 * post2 copies the caller's JSON, adds each BasicParams key the caller did not set, and sends the
 * result as a UTF-8 JSON POST, returning the response body as text. A non-200 status or any
 * exception is logged and returned as "", so callers cannot tell a failure from an empty answer.
 * printI and printE write to Logcat.
 */
package com.games.gp.sdks;

import android.util.Log;

import com.games.gp.sdks.account.BasicParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * HTTP posting and Logcat output for the SDK.
 */
public class Support {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Posts the JSON text with the common parameters of BasicParams merged in; keys the caller set
     * are kept. Returns the response body, or "" when the request fails.
     */
    public static String post2(String url, JSONObject json) {
        HttpURLConnection conn = null;
        try {
            // Merging into a copy leaves the caller's object unchanged. For example, a caller's
            // {"uid":"a"} merged with basic {"uid":"b","ver":"1"} gives {"uid":"a","ver":"1"}.
            JSONObject body = new JSONObject(json.toString());
            JSONObject basic = BasicParams.getBasicParams();
            Iterator<String> keys = basic.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!body.has(key)) {
                    body.put(key, basic.get(key));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            // A timeout throws, so it ends in the catch block and returns "".
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Any other status, including other 2xx codes, is treated as a failure. The code is
            // checked first because getInputStream would throw on error statuses.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("post2 " + url + " >> http " + conn.getResponseCode());
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.e("post2 " + url + " >> " + e);
            return "";
        } finally {
            // Runs on every exit path, including the early returns of "".
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void printI(String tag, String msg) {
        // Joining with "" turns a null msg into the text "null".
        Log.i(tag, "" + msg);
    }

    public static void printE(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
