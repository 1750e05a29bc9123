package com.obtalor.gamecenter.sdk.offline.api;

import android.app.Activity;

import com.games.gp.sdks.Logger;

/**
 * Entry of the offline game center: keeps the host activity and the game id it was started with.
 */
public class SdkAPI {
    private static Activity mActivity = null;
    /**
     * 0 until initAPI runs. Each later call replaces both the activity and the game id.
     */
    private static int mGameId = 0;

    public static void initAPI(Activity activity, int gameId) {
        mActivity = activity;
        mGameId = gameId;
        Logger.i("SdkAPI initAPI gameId:" + mGameId + " activity:" + mActivity);
    }
}
