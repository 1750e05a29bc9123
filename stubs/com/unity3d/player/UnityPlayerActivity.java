// Stand-in for the Unity player (the host engine, not rebuilt).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity (the host engine, not rebuilt): a plain activity that sets
 * {@link UnityPlayer#currentActivity}.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
