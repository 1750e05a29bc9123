package com.games.gp.sdks;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a game object in Unity.
 */
public class UnityHelper {
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Logs every message before sending, so the log shows what the game was told.
        Logger.i("UnitySendMessage >> " + obj + "." + method + "(" + msg + ")");
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }
}
