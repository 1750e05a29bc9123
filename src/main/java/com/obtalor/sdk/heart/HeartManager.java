/*
 * Sends a periodic heartbeat of play time, driven by tick callbacks from GameTimeChecker.
 * startHeart registers a single ticker that adds elapsed milliseconds to the static timeCount.
 * When a period of heartRate minutes is reached, it posts the counters through NetConnection.heart
 * on the thread pool and restarts the count. stop unregisters that ticker.
 */
package com.obtalor.sdk.heart;

import android.app.Application;

import com.games.gp.sdks.ThreadPool;

public class HeartManager {
    private static Application application = null;
    private static long timeCount = 0;
    private static GameTimeChecker.OnTimeTicker _listener = null;

    public static void startHeart(final Application context, final Integer heartRate) {
        // A non-null application means a heartbeat was already started, so later calls return
        // here, including calls made after stop.
        if (application != null || heartRate.intValue() <= 0) {
            return;
        }
        application = context;
        // Seeds the count with today's running time modulo the period; with heartRate 5 (300000
        // ms) and 720000 ms run today, timeCount starts at 120000, so the first beat comes 180000
        // ms later.
        long deltaTime = GameTimeChecker.getTodayGameRunningTime() % (heartRate.intValue() * 60 * 1000);
        timeCount = deltaTime;
        GameTimeChecker.OnTimeTicker onTimeTicker = new GameTimeChecker.OnTimeTicker() {
            @Override
            public void ticker(final int timePass, final long totalGameTimeToday, final long totalGameTimeOnce, final long totalRunningTime) {
                HeartManager.timeCount += timePass;
                if (HeartManager.timeCount >= heartRate.intValue() * 60 * 1000) {
                    // t keeps the count because the runnable runs later on another thread, by
                    // which time timeCount is already back to 0.
                    final long t = HeartManager.timeCount;
                    ThreadPool.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            NetConnection.heart(HeartManager.application, t, totalGameTimeToday, totalGameTimeOnce, totalRunningTime);
                        }
                    });
                    HeartManager.timeCount = 0L;
                }
            }
        };
        _listener = onTimeTicker;
        GameTimeChecker.addGameChecker(onTimeTicker);
        GameTimeChecker.doInitialize(context, "");
    }

    public static void stop() {
        GameTimeChecker.OnTimeTicker onTimeTicker = _listener;
        if (onTimeTicker == null) {
            return;
        }
        GameTimeChecker.removeGameChecker(onTimeTicker);
    }
}
