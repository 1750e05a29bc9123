package com.games.gp.sdks;

import android.content.Intent;

/**
 * One activity result, as SDKMainActivity hands it to its listeners.
 */
public class ActivityResultData {
    public int requestCode;
    public int resultCode;
    /**
     * The result's data intent; null when the activity returned none.
     */
    public Intent intent;
}
