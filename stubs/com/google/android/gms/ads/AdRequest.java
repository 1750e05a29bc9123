/* Stand-in for Google Mobile Ads (AdMob) 19.x, not served in a matching version: loads and shows
 * nothing real, answers as the ad service does. Called members only. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
