package com.games.gp.sdks;

import com.games.gp.sdks.analysis.FirebaseAnalystics;

/**
 * Reports the outcome of the server login and registration as analytics events.
 */
public class NetChecker {
    public static void SendLoginResult(boolean success) {
        // Both events carry "success" or "fail" as their value.
        FirebaseAnalystics.Send("LoginResult", success ? "success" : "fail");
    }

    public static void SendRegResult(boolean success) {
        FirebaseAnalystics.Send("RegResult", success ? "success" : "fail");
    }
}
