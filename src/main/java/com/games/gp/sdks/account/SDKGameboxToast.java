/*
 * Shows short toasts through one cached instance, which is rebuilt whenever a different context is
 * passed in.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast the web pages show through jsi.showMsg.
 */
public class SDKGameboxToast {
    private static SDKGameboxToast instance = null;
    private Context mContext;

    private SDKGameboxToast(Context context) {
        mContext = context;
    }

    public static SDKGameboxToast getInstance(Context context) {
        // Contexts are compared by identity, so each new activity replaces the cached instance.
        if (instance == null || instance.mContext != context) {
            instance = new SDKGameboxToast(context);
        }
        return instance;
    }

    public void show(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
