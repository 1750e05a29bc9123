/*
 * Uploads logs on the shared thread pool and writes any failed log to AppLogCache. sendLog posts
 * one log and refuses a second post of the same id while the first is in flight. sendCacheLogs
 * posts one batch per URL, with all batches under a single in-progress flag. A send succeeds only
 * when the response parses as JSON with status equal to 1; anything else, including an unparseable
 * body, counts as failure and the log or whole batch is re-cached.
 */
package com.games.gp.sdks.applog;

import android.text.TextUtils;

import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.ThreadPool;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogReport {

    /**
     * Holds ids in flight so the same log is not posted twice at once. It is shared across
     * threads, so it is synchronized and add tells whether the id was already there.
     */
    private static final Set<Long> sendings = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Only one cached-log flush runs at a time. This flag is set in sendCacheLogs and cleared by
     * whichever batch finishes last.
     */
    private static final AtomicBoolean isSendingCache = new AtomicBoolean(false);

    public static void sendLog(final ILog log){
        if(log == null)return;
        // add returns false when the id is already in flight, so a duplicate call returns without
        // posting.
        if(!sendings.add(log.getLogId()))return;

        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject params = log.getSendData();
                if(params == null)params = new JSONObject();

                final String url = log.getUrl();
                if(TextUtils.isEmpty(url))return;

                final String s = GPHttp.postLog(url, params);
                boolean sendSuccess = false;
                try{
                    final JSONObject jo = new JSONObject(s);
                    sendSuccess = jo.optInt("status", 0) == 1;
                }catch(Throwable t){
                    t.printStackTrace();
                }finally {
                    // This runs in finally, so a failed or unparseable response still re-caches
                    // the log and releases its id for later sends.
                    if(!sendSuccess){
                        AppLogCache.addCache(log);
                    }

                    sendings.remove(log.getLogId());
                }
            }
        });
    }

    public static void sendCacheLogs(final HashMap<String,List<ILog>> map){
        if(map == null || map.size() == 0){
            return;
        }
        // Set here and cleared when the last batch finishes, so overlapping flushes are blocked.
        if(!isSendingCache.compareAndSet(false, true)){
            return;
        }

        // Each URL batch decrements this counter once; for example, with 2 URLs it goes 2, then 1,
        // then 0, and the batch that reaches 0 clears isSendingCache.
        AtomicInteger pendingBatches = new AtomicInteger(map.size());
        for(final String url : map.keySet()){
            final List<ILog> logs = map.get(url);
            ThreadPool.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    JSONArray dataArray = new JSONArray();
                    for (ILog log : logs) {
                        JSONObject dataJson = log.getSendData();
                        try {
                            // Each entry carries its original local time as "lt", since the batch
                            // may be sent long after the event.
                            dataJson.put("lt", log.getLocalTime());
                        }catch (Exception e){}

                        dataArray.put(dataJson);
                    }

                    JSONObject params = new JSONObject();
                    try {
                        // The request body is {"datas":[...]}, with one element per log in this
                        // URL's list.
                        params.put("datas", dataArray);
                    }catch (Exception e){}

                    final String s = GPHttp.postLog(url, params);
                    boolean sendSuccess = false;
                    try {
                        final JSONObject jo = new JSONObject(s);
                        sendSuccess = jo.optInt("status", 0) == 1;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        if (!sendSuccess) {
                            // A failed batch is re-cached in full under the same log ids, so those
                            // entries can be picked up again by a later flush.
                            for(ILog log : logs) {
                                AppLogCache.addCache(log);
                            }
                        }

                        if(pendingBatches.decrementAndGet() <= 0){
                            isSendingCache.set(false);
                        }
                    }
                }
            });
        }
    }

}
