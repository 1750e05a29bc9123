package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

/**
 * Sends results that are no ad (Facebook login, share) through the ad log.
 */
public class AdLogManager {

    public static void sendNotAdLog(final String name, final int site, final String result) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // PushType.Null marks the result as having no ad type. The post runs on the pool,
                // so the caller never waits.
                ADNet.getInstance().SendAdResult(name, PushType.Null, site, result, "");
            }
        });
    }
}
