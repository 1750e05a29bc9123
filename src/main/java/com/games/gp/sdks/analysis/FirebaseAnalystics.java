/*
 * Each public method builds a Bundle of string parameters and routes it through logEvent, which
 * writes the event to the local log and then looks up FirebaseAnalytics for the current activity.
 * With no current activity, or when Firebase can't be obtained, the event is dropped after that
 * log line. The three charge methods share one helper that fixes the parameter names charge_id and
 * view_name.
 */
package com.games.gp.sdks.analysis;

import android.content.Context;
import android.os.Bundle;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Events through Firebase Analytics: the event name with one "value" parameter, or with the keys
 * of a JSON object as parameters.
 */
public class FirebaseAnalystics {

    private static FirebaseAnalytics getAnalytics() {
        // The instance is fetched on every event rather than cached, so it always follows
        // whichever activity GlobalHelper holds at that moment.
        Context context = GlobalHelper.getmCurrentActivity();
        if (context == null) {
            return null;
        }
        // Throwable is caught, not only Exception, so errors such as NoClassDefFoundError also
        // leave the caller with null instead of crashing.
        try {
            return FirebaseAnalytics.getInstance(context);
        } catch (Throwable e) {
            Logger.e("FirebaseAnalytics unavailable: " + e);
            return null;
        }
    }

    private static void logEvent(String eventName, Bundle params) {
        // The log line comes before the null check, so the local log lists events even when
        // Firebase drops them.
        Logger.i("FirebaseAnalystics " + eventName + " " + params);
        FirebaseAnalytics analytics = getAnalytics();
        if (analytics != null) {
            analytics.logEvent(eventName, params);
        }
    }

    public static void Send(String eventName, String param) {
        Bundle params = new Bundle();
        params.putString("value", param);
        logEvent(eventName, params);
    }

    public static void SendJson(String eventName, String json) {
        Bundle params = new Bundle();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each value into text; for example, {"level":3} gives the string
                // "3", and a nested object becomes its JSON text.
                params.putString(key, obj.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON sends nothing at all, not a partial event.
            return;
        }
        logEvent(eventName, params);
    }

    private static void sendCharge(String eventName, String rechargePListId, String gameViewName) {
        Bundle params = new Bundle();
        params.putString("charge_id", rechargePListId);
        params.putString("view_name", gameViewName);
        logEvent(eventName, params);
    }

    public static void sendViewCharges(String rechargePListId, String gameViewName) {
        sendCharge("view_charges", rechargePListId, gameViewName);
    }

    public static void sendCallCharge(String rechargePListId, String gameViewName) {
        sendCharge("call_charge", rechargePListId, gameViewName);
    }

    public static void sendChargeSuccess(String rechargePListId, String gameViewName) {
        sendCharge("charge_success", rechargePListId, gameViewName);
    }
}
