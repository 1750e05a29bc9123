/* Stand-in for Google Mobile Ads (AdMob) 19.x, not served in a matching version: loads and shows
 * nothing real, answers as the ad service does. Called members only. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** The ad service's answers, on the main thread as AdMob gives them: a request without an ad unit
 * fails as an invalid request, any other is filled. */
final class AdService {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void answer(Runnable runnable) {
        MAIN.post(runnable);
    }

    static boolean fills(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId);
    }
}
