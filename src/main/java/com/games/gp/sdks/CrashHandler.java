/*
 * Installs itself as the process-wide default handler for uncaught exceptions and remembers the
 * handler that was there before. When a thread dies, it puts the thread name and the printed stack
 * trace into a JSON object and sends it through GPHttp.postLog. It then passes the same exception
 * to the remembered handler. Nothing is reported until init has run.
 */
package com.games.gp.sdks;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Posts the trace of an uncaught exception to the crash log, then hands it on to the handler that
 * was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Without this guard, a second call to init would store this object as mDefaultHandler,
        // and uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            JSONObject json = new JSONObject();
            json.put("thread", thread.getName());
            json.put("log", sw.toString());
            GPHttp.postLog(LogUrlConfig.URL_SEND_CRASH_LOG, json);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
