package com.games.gp.sdks.analysis;

import com.games.gp.sdks.Logger;

/**
 * Interim: logs the events until Firebase Analytics' classes are on the classpath.
 */
public class FirebaseAnalystics {

    public static void Send(String eventName, String param) {
        Logger.i("FirebaseAnalystics " + eventName + " " + param);
    }

    public static void SendJson(String eventName, String json) {
        Logger.i("FirebaseAnalystics " + eventName + " " + json);
    }

    public static void sendViewCharges(String rechargePListId, String gameViewName) {
        Send("view_charges", rechargePListId + "_" + gameViewName);
    }

    public static void sendCallCharge(String rechargePListId, String gameViewName) {
        Send("call_charge", rechargePListId + "_" + gameViewName);
    }

    public static void sendChargeSuccess(String rechargePListId, String gameViewName) {
        Send("charge_success", rechargePListId + "_" + gameViewName);
    }
}
