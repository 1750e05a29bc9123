package com.obtalor.sdk.heart;

import android.content.Context;

import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.LogUrlConfig;

import org.json.JSONObject;

public class NetConnection {
    /**
     * Despite its name, this is 1000 ms, so the values below are in seconds, not minutes.
     */
    private static final long MILLIS_ONE_MINUTE = 1000;

    /**
     * Posts the play-time totals. The period argument is not sent.
     */
    static String heart(Context context, long period, long totalGameTimeToday, long totalGameTimeOnceTime, long totalRunningTime) {
        long totalGameTimeToday2 = totalGameTimeToday / MILLIS_ONE_MINUTE;
        long totalGameTimeOnceTime2 = totalGameTimeOnceTime / MILLIS_ONE_MINUTE;
        long totalRunningTime2 = totalRunningTime / MILLIS_ONE_MINUTE;
        JSONObject postData = new JSONObject();
        // A failure to put a value is only logged, and the post goes ahead with whatever fields
        // were added.
        try {
            postData.put("ct", totalGameTimeToday2);
            postData.put("dt", totalGameTimeOnceTime2);
            postData.put("tt", totalRunningTime2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = GPHttp.postString(LogUrlConfig.URL_HEART, "", postData);
        try {
            // Stores the single-session time, divided by the same constant, after the post; the
            // stored value does not depend on the post's result.
            GameTimeChecker.setLastGameTime(context, totalGameTimeOnceTime2);
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }
}
