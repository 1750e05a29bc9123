// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig of firebase-config (not
// served in a matching version). Only the members the SDK calls, on the served play-services-tasks
// Task. Values come from what a run or test sets in serverValues (what the console holds), which
// fetch() takes and activate() makes active; as in the library, activation completes after
// activate() returns (here on the main looper). Reads fall back to the library's empty values
// ("", 0, false).
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** What the remote side holds; a run or test sets it. */
    public static final Map<String, String> serverValues = new HashMap<String, String>();

    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (serverValues) {
            fetched = new HashMap<String, String>(serverValues);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        final TaskCompletionSource<Boolean> done = new TaskCompletionSource<Boolean>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.setResult(activateFetched());
            }
        });
        return done.getTask();
    }

    private synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    private synchronized String value(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return null;
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public long getLong(String key) {
        String v = value(key);
        if (v == null) {
            return 0L;
        }
        try {
            return Long.valueOf(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a long.");
        }
    }

    public double getDouble(String key) {
        String v = value(key);
        if (v == null) {
            return 0D;
        }
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a double.");
        }
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) {
            return false;
        }
        if (v.matches("(?i)1|true|t|yes|y|on")) {
            return true;
        }
        if (v.matches("(?i)0|false|f|no|n|off|")) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a boolean.");
    }

    public synchronized Map<String, String> getAll() {
        return new HashMap<String, String>(active);
    }
}
