package com.games.gp.sdks.screen.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Keeps content clear of a display cutout.
 */
public class ScreenManager {
    /**
     * Returns the view inside a frame padded by the cutout's safe insets, or null when the screen
     * has no cutout.
     */
    public static View fitNotch(Activity activity, View view) {
        // DisplayCutout exists from API 28 (P), so older devices always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // Root insets are null while the decor view is not attached, so calling before the window
        // is shown gives null.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        // The view must not already have a parent, or addView throws IllegalStateException.
        frame.addView(view);
        return frame;
    }
}
