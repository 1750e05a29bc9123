package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Constants;

/**
 * Records of the downloaded pictures and web pages.
 */
public class ImageLoadBiz {

    /**
     * Forgets the unpacked web page record, so the pages are taken from the zip again.
     */
    public void removeWebPageRecord(Context ctx) {
        // apply writes to disk in the background, but the record is gone from memory at once.
        ctx.getSharedPreferences(Constants.SP_WEBPAGE_FILE, Context.MODE_PRIVATE).edit()
                .remove(Constants.SP_KEY_WEBPAGE).apply();
    }
}
