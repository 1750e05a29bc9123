/*
 * Stores long values in a private preferences file named "__id_creator__", which is opened from
 * the current activity on first use and kept in a static field.
 */
package com.games.gp.sdks.applog;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.GlobalHelper;

class Saver {
    private static SharedPreferences sp;

    private static SharedPreferences getSP(){
        if (sp == null)
            sp = GlobalHelper.getmCurrentActivity().getSharedPreferences("__id_creator__", Context.MODE_PRIVATE);
        return sp;
    }

    static long getLong(String key) {
        try {
            return getSP().getLong(key, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 0 is returned both for a missing key and after a failure, so callers cannot tell the two
        // apart.
        return 0;
    }

    static void saveLong(String key, long value) {
        try {
            getSP().edit().putLong(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
