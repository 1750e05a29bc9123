package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.account.PlaneBiz;

import java.util.ArrayList;

/**
 * Game logs whose post failed, kept in memory until flush posts them again.
 */
public class LogCache {
    /**
     * Held only in memory, so pending logs are gone when the process ends. The list is its own
     * lock.
     */
    private static final ArrayList<String> logs = new ArrayList<>();

    static void add(String data) {
        synchronized (logs) {
            logs.add(data);
        }
    }

    /**
     * Posts the pending logs on the thread pool; those that fail again stay for the next flush.
     */
    public static void flush() {
        final ArrayList<String> pending;
        synchronized (logs) {
            if (logs.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock: logs added during the post wait for the next
            // flush, and nothing is posted twice.
            pending = new ArrayList<>(logs);
            logs.clear();
        }
        Logger.i("LogCache flush " + pending.size());
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (String data : pending) {
                    // Resent with no callback, so no answer reaches the UI.
                    String ret = PlaneBiz.getInstance().addRechargeLog("", data);
                    if (TextUtils.isEmpty(ret)) {
                        // A log that keeps failing is requeued on every flush, with no retry
                        // limit.
                        add(data);
                    }
                }
            }
        });
    }
}
