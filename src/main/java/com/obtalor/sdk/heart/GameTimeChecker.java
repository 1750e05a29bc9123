/*
 * doInitialize posts a self-reposting Runnable on the main looper and, given an Application
 * context, a lifecycle listener that sets isForeground on resume and clears it on pause. Each tick
 * measures the real time since the last tick and adds it to the running time. While in front, it
 * also adds that time to the per-run and per-day totals, writes today's date and total to the
 * preferences, and calls each ticker. getTodayGameRunningTime gives 0 once the stored date differs
 * from today, so the daily count restarts at the first tick of a new day.
 */
package com.obtalor.sdk.heart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Play-time ticker: once a second on the main looper it measures the time passed, adds it to the
 * play time of this run and of today (kept in the SDK preferences) while an activity is in front,
 * and hands the totals in milliseconds to every registered ticker.
 */
public class GameTimeChecker {

    public interface OnTimeTicker {
        void ticker(int timePass, long totalGameTimeToday, long totalGameTimeOnce, long totalRunningTime);
    }

    private static final int TICK_MILLIS = 1000;
    private static final String KEY_DAY = "__game_time_day__";
    private static final String KEY_TODAY = "__game_time_today__";
    private static final String KEY_LAST = "__game_time_last__";

    /**
     * Copy-on-write, so a ticker can add or remove itself inside ticker() without breaking the
     * loop over the list.
     */
    private static final List<OnTimeTicker> mTickers = new CopyOnWriteArrayList<>();
    private static Handler mHandler = null;
    /**
     * Starts true, so ticks before the first resume count as play time.
     */
    private static boolean isForeground = true;
    private static long lastTick = 0;
    private static long gameTimeOnce = 0;
    private static long runningTime = 0;

    private static final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Uses the measured gap rather than assuming 1000 ms, so a tick that runs 1250 ms
            // after the last one adds 1250.
            int timePass = (int) (now - lastTick);
            lastTick = now;
            // Running time also grows in the background; only the play totals wait for the
            // foreground.
            runningTime += timePass;
            if (isForeground) {
                gameTimeOnce += timePass;
                // Through getTodayGameRunningTime, the first tick after the date changes starts
                // today's total again from timePass.
                long today = getTodayGameRunningTime() + timePass;
                DataCenter.SetStringToSp(KEY_DAY, getDay());
                // Stored as an int of milliseconds; a full day is 86,400,000, well below the int
                // maximum of 2,147,483,647.
                DataCenter.SetIntToSp(KEY_TODAY, (int) today);
                for (OnTimeTicker ticker : mTickers) {
                    ticker.ticker(timePass, today, gameTimeOnce, runningTime);
                }
            }
            // The tick reposts itself each time, so the one post from doInitialize keeps the loop
            // going.
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    public static void addGameChecker(OnTimeTicker ticker) {
        // Adding the same ticker a second time is ignored.
        if (!mTickers.contains(ticker)) {
            mTickers.add(ticker);
        }
    }

    public static void removeGameChecker(OnTimeTicker ticker) {
        mTickers.remove(ticker);
    }

    /** Starts the ticker once per process; later calls do nothing. */
    public static void doInitialize(Context context, String tag) {
        // A non-null mHandler marks that the ticker has already started.
        if (mHandler != null) {
            return;
        }
        Logger.i("GameTimeChecker doInitialize " + tag);
        DataCenter.InitSp(context);
        Context app = context.getApplicationContext();
        // Without an Application context no lifecycle listener is set, and isForeground stays
        // true.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    isForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    isForeground = false;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        mHandler = new Handler(Looper.getMainLooper());
        // lastTick is set before the first post, so the first timePass is about one second rather
        // than the whole uptime.
        lastTick = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    /** Today's play time in milliseconds; 0 when what is kept is from another day. */
    public static long getTodayGameRunningTime() {
        // Comparing the stored day with today's string is what resets the total at local midnight.
        if (!getDay().equals(DataCenter.GetStringFromSp(KEY_DAY, ""))) {
            return 0;
        }
        return DataCenter.GetIntFromSp(KEY_TODAY, 0);
    }

    /** Keeps the play time of the last run as the heartbeat reported it. */
    public static void setLastGameTime(Context context, long lastGameTime) {
        DataCenter.InitSp(context);
        // Kept as an int under its own key; nothing in this ticker reads it back.
        DataCenter.SetIntToSp(KEY_LAST, (int) lastGameTime);
    }

    private static String getDay() {
        // yyyyMMdd uses the default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
