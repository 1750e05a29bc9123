/*
 * Posts one heartbeat. It converts the millisecond totals to whole seconds, sends them as JSON to
 * the heart URL, and then stores the single-run play time through GameTimeChecker.
 */
package com.obtalor.sdk.heart;

import android.content.Context;

import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.LogUrlConfig;

import org.json.JSONObject;

public class NetConnection {
    /**
     * The values below are sent in seconds.
     */
    private static final long MILLIS_ONE_SECOND = 1000;

    static String heart(Context context, long period, long totalGameTimeToday, long totalGameTimeOnceTime, long totalRunningTime) {
        // Integer division truncates, so 59999 ms becomes 59 seconds.
        long todaySeconds = totalGameTimeToday / MILLIS_ONE_SECOND;
        long onceSeconds = totalGameTimeOnceTime / MILLIS_ONE_SECOND;
        long runningSeconds = totalRunningTime / MILLIS_ONE_SECOND;
        JSONObject postData = new JSONObject();
        try {
            postData.put("ct", todaySeconds);
            postData.put("dt", onceSeconds);
            postData.put("tt", runningSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post still goes out if a put threw, just with fewer fields; the reply string is
        // returned as received.
        String result = GPHttp.postString(LogUrlConfig.URL_HEART, "", postData);
        try {
            // Saved after the post whatever it returned; an exception here is logged and the reply
            // is still returned.
            GameTimeChecker.setLastGameTime(context, onceSeconds);
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }
}
