/*
 * Gives ad code the activity that GlobalHelper currently tracks, for use as its context.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;

import com.games.gp.sdks.GlobalHelper;

public class AdSDKApi {

    public static Activity GetContext()
    {
        return GlobalHelper.getmCurrentActivity();
    }
}
