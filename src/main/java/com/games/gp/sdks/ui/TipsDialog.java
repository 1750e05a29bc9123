package com.games.gp.sdks.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with one button; the button's listener decides what happens next.
 */
public class TipsDialog {
    public static void show(Activity activity, String msg, String button, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(button, listener)
                .create();
        // Neither the back key nor a touch outside closes it, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Must be called on the UI thread while the activity is running.
        dialog.show();
    }
}
