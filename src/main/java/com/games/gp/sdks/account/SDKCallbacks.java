package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

/**
 * Holds the game's callback given to UserImpl.doInit and the mail dialog's close listener; the
 * web pages and the mail dialog reach the game through these.
 */
public class SDKCallbacks {
    /**
     * Set by UserImpl.doInit. While it is null, the calls below are logged and dropped.
     */
    public static SDKCallbackInf mCallback = null;

    /**
     * Read by MailDialog when it is dismissed, so it must be set before the dialog closes.
     */
    public static MailCloseListener mMailListener = null;

    public static void giveUserReward(String jsonString) {
        Logger.i("SDKCallbacks giveUserReward " + jsonString);
        if (mCallback != null) {
            mCallback.giveUserReward(jsonString);
        }
    }

    public static void reduceUserItems(String jsonString) {
        Logger.i("SDKCallbacks reduceUserItems " + jsonString);
        if (mCallback != null) {
            mCallback.reduceUserItems(jsonString);
        }
    }

    public static void commonMethod(String method, String param) {
        Logger.i("SDKCallbacks commonMethod " + method + " " + param);
        if (mCallback != null) {
            mCallback.commonMethod(method, param);
        }
    }

    /**
     * Asks the game to sync its data to the server, through the common method.
     */
    public static void synchronizeDataToServer() {
        // Goes through commonMethod, so nothing is sent while no game callback is set.
        commonMethod("synchronizeDataToServer", "");
    }
}
