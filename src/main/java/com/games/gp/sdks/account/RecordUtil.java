/*
 * Reads and writes string and long records in private SharedPreferences files. The file name
 * groups records and the key picks one of them. Writes, removals and clears use commit, so they
 * reach storage before the call returns.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Named records kept in private preference files, one file per record name.
 */
public class RecordUtil {

    private static SharedPreferences getSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void writeRecord(Context context, String fileName, String key, String value) {
        getSp(context, fileName).edit().putString(key, value).commit();
    }

    public static void writeRecord(Context context, String fileName, String key, long value) {
        getSp(context, fileName).edit().putLong(key, value).commit();
    }

    /**
     * "" when there is no record.
     */
    public static String readRecord(Context context, String fileName, String key) {
        // If the key holds a long stored through putLong, SharedPreferences throws
        // ClassCastException here instead of returning a string.
        return getSp(context, fileName).getString(key, "");
    }

    /**
     * 0 when there is no record.
     */
    public static long readLong(Context context, String fileName, String key) {
        return getSp(context, fileName).getLong(key, 0);
    }

    /**
     * Every stored value, whatever its type, becomes text through String.valueOf, so a long 42
     * written by writeRecord comes back as "42".
     */
    public static HashMap<String, String> readAllRecord(Context context, String fileName) {
        HashMap<String, String> records = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : getSp(context, fileName).getAll().entrySet()) {
            records.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return records;
    }

    public static void removeRecord(Context context, String fileName, String key) {
        getSp(context, fileName).edit().remove(key).commit();
    }

    public static void clearRecord(Context context, String fileName) {
        getSp(context, fileName).edit().clear().commit();
    }
}
