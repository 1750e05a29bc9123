package com.games.gp.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base for classes whose work runs on the main looper through their own handler.
 */
public abstract class HandlerAble {
    /**
     * Every message and runnable runs on the main thread, whichever thread sent it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            OnHandlerMessage(msg);
        }
    };

    protected void SendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected void SendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    protected void runMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Called on the main thread for each message sent through SendMessage or SendEmptyMessage.
     */
    protected abstract void OnHandlerMessage(Message msg);
}
