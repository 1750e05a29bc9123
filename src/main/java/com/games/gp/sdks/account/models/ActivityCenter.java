package com.games.gp.sdks.account.models;

import org.json.JSONObject;

/**
 * One entry of the activity list in the ad page params; "imageUrl" is its picture ("" when none).
 */
public class ActivityCenter {
    private String imageUrl;

    public ActivityCenter(JSONObject json) {
        // A missing key gives "", so getImageUrl never returns null.
        imageUrl = json.optString("imageUrl", "");
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
