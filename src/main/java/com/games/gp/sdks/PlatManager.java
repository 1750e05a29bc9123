package com.games.gp.sdks;

/**
 * Holds the platform the game runs on; the default is Google Play.
 */
public class PlatManager {
    private static GooglePlat mPlat = null;

    /**
     * Synchronized so threads making the first call at the same time share one instance.
     */
    public static synchronized GooglePlat getPlat() {
        if (mPlat == null) {
            mPlat = new GooglePlat();
        }
        return mPlat;
    }
}
