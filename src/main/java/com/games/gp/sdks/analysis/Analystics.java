/*
 * Static analytics facade that forwards stream, charge-view, charge-call and charge-success events
 * to FirebaseAnalystics. Send and SendCampaignLog have empty bodies.
 */
package com.games.gp.sdks.analysis;

import com.games.gp.sdks.DataCenter;

public class Analystics {
    private static Analystics Instance = new Analystics();

    private Analystics(){}

    public static void Send(String category,String action,String label){
    }


    public static void sendStreamEvent(String eventName, String param, int sendType) {
        // sendType 1 means "first game only": the event is dropped unless DataCenter.isFirstGame()
        // is true. Any other sendType always forwards it.
        if (1 == sendType && DataCenter.isFirstGame() == false) return;
        FirebaseAnalystics.Send(eventName, param);
    }

    public static void sendStreamEventJson(String eventName, String json, int sendType) {
        if (1 == sendType && DataCenter.isFirstGame() == false) return;
        FirebaseAnalystics.SendJson(eventName, json);
    }

    public static void sendViewCharges(final String rechargePListId, final String gameViewName) {
        FirebaseAnalystics.sendViewCharges(rechargePListId, gameViewName);
    }

    public static void sendCallCharge(final String rechargePListId, final String gameViewName) {
        FirebaseAnalystics.sendCallCharge(rechargePListId, gameViewName);
    }

    public static void sendChargeSuccess(final String rechargePListId, final String gameViewName) {
        FirebaseAnalystics.sendChargeSuccess(rechargePListId, gameViewName);
    }

    public static void SendCampaignLog(String campaignUrl){
    }
}
