package com.games.gp.sdks.events;

import android.app.Activity;
import android.content.Intent;

/**
 * Listener that LEventsManager hands each activity result to.
 */
public interface OnActivityResultListener {
    /**
     * The Activity.onActivityResult arguments, plus the activity they came from.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
