package com.games.gp.sdks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor the SDK runs its background work on.
 */
public class ThreadPool {
    private static ExecutorService mPool = null;

    public static synchronized ExecutorService getThreadPool() {
        if (mPool == null) {
            // Idle threads are reused, and a new thread is made whenever all are busy, with no
            // upper bound.
            mPool = Executors.newCachedThreadPool();
        }
        return mPool;
    }
}
