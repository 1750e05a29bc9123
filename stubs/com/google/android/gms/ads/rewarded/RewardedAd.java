/* Stand-in for Google Mobile Ads (AdMob) 19.x, not served in a matching version: loads and shows
 * nothing real, answers as the ad service does. Called members only. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    /** What the user of a test does with a shown video: true watches it to the reward, false closes
     * it before (skips). */
    public static boolean userWatchesToEnd = true;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A request without an ad unit fails as an invalid request; any other is filled. */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (loaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** An ad that is not loaded fails to show; a loaded one opens, rewards a user who watches it
     * to the end, and closes. An ad is shown once. */
    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean ready = loaded;
        final boolean watched = userWatchesToEnd;
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                    return;
                }
                callback.onRewardedAdOpened();
                if (watched) {
                    callback.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                }
                callback.onRewardedAdClosed();
            }
        });
    }
}
