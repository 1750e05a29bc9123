package com.games.gp.sdks;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The Google Play platform: its exit leaves the SDK's own exit to run, and the country comes from
 * the device.
 */
public class GooglePlat {
    private Context mContext = null;

    public void initialize(Activity activity) {
        // The application context outlives the activity that was passed in.
        mContext = activity.getApplicationContext();
    }

    /** Returns false: the platform has no exit of its own. */
    public boolean exitGame(Context context) {
        return false;
    }

    /** The SIM's country, else the network's, else the locale's, in upper case. */
    public String getCountryCode() {
        String code = "";
        // Before initialize runs, the current activity is used instead.
        Context context = mContext != null ? mContext : GlobalHelper.getmCurrentActivity();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The locale is the fallback when the telephony lookup throws or both ISO codes are empty.
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the case mapping independent of the device language; e.g. "us" gives
        // "US".
        return code.toUpperCase(Locale.US);
    }
}
