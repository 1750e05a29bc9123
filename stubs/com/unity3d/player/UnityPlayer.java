// Stand-in for the Unity player (the host engine, not rebuilt).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity player (the host engine, not rebuilt): holds the current activity and
 * logs each message the SDK sends to the game, keeping it in {@link #messages} for a run to read.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as "object.method(text)", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        Log.i("Unity", "UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}
