/* Stand-in for Google Mobile Ads (AdMob) 19.x, not served in a matching version: loads and shows
 * nothing real, answers as the ad service does. Called members only. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    /** The height in dp times the screen density, as AdMob sizes a banner. */
    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
