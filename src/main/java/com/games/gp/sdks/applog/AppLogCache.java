/*
 * Keeps logs whose upload failed in one JSON file per log type, stored in the app files directory
 * and keyed by log id. flushLog first rewrites each file without entries older than a day. It then
 * reads the remaining entries, groups them by target URL (at most 50 per URL), removes them from
 * the file and passes the groups to AppLogReport. AppLogReport adds a batch back through addCache
 * if its upload fails. addCache and removeCache are synchronized on the class, so their
 * read-modify-write of a file does not interleave between the two.
 */
package com.games.gp.sdks.applog;

import android.content.Context;

import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.GlobalHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class AppLogCache {

    // 缓存日志的超时时间: a day, in seconds like the logs' local time
    private static final long TIME_OUT_LIMIT = 60 * 60 * 24;

    static void flushLog(Context context){
        // Pruning runs before sending so that expired entries are rewritten out first.
        removeTimeoutLog();
        sendCachedLogs();
    }

    static void sendCachedLogs(){
        long curTime = System.currentTimeMillis() / 1000;

        List<Integer> types = getAllLogTypes();
        HashMap<String, List<ILog>> allCacheLogs = new HashMap<>();

        for(int t : types){
            JSONObject logs = readLocalCache(t);
            if(logs == null)continue;

            Iterator<String> keys = logs.keys();
            while (keys.hasNext()){
                final String key = keys.next();
                try{
                    final JSONObject itemJson = logs.optJSONObject(key);
                    final ILog log = LogHelper.parse(itemJson);
                    if(log == null)continue;

                    // Example: a log with local time 1000 read at time 87400 has delta 86400,
                    // which reaches the limit, so it is removed below and not sent.
                    final long delta = curTime - log.getLocalTime();
                    final String url = log.getUrl();
                    List<ILog> list;
                    if (allCacheLogs.containsKey(url)){
                        list = allCacheLogs.get(url);
                    }else{
                        list = new ArrayList<>();
                        allCacheLogs.put(url,list);
                    }

                    // Once a URL already holds 50 logs, further entries are skipped before
                    // removeCache and stay in the file for a later flush.
                    if (list.size() >= 50) continue;
                    // The entry is removed from the file before sending, whether or not it has
                    // expired. Expired logs are dropped here, and logs whose send fails are
                    // written back by AppLogReport.
                    removeCache(log);
                    if(delta >= TIME_OUT_LIMIT)continue;
                    list.add(log);
                }catch(Throwable tr){
                    tr.printStackTrace();
                }
            }//while end
        }// for end
        // AppLogReport.sendCacheLogs returns at once for an empty map, so a flush with nothing
        // cached sends nothing.
        AppLogReport.sendCacheLogs(allCacheLogs);
    }

    //移除缓存中超过时间限制的日志
    private static void removeTimeoutLog() {
        long curTime = System.currentTimeMillis() / 1000;

        List<Integer> types = getAllLogTypes();
        for(int t : types){
            JSONObject logs = readLocalCache(t);
            if(logs == null)continue;

            JSONObject newLogs = new JSONObject();
            Iterator<String> keys = logs.keys();
            while (keys.hasNext()){
                final String key = keys.next();
                try{
                    final JSONObject itemJson = logs.optJSONObject(key);
                    final ILog log = LogHelper.parse(itemJson);
                    if(log == null)continue;

                    final long delta = curTime - log.getLocalTime();
                    // Entries whose item is not a JSON object, or that LogHelper cannot parse, are
                    // also left out of newLogs, so the rewrite drops them too.
                    if(delta >= TIME_OUT_LIMIT)continue;
                    newLogs.put(key, itemJson);
                }catch(Throwable tr){
                    tr.printStackTrace();
                }
            }

            // The file is rewritten only when at least one entry was dropped.
            if(newLogs.length() != logs.length()){
                writeToLocal(t, newLogs);
            }
        }
    }

    static synchronized void addCache(ILog log){
        if(log == null)return;
        // Logs with a type of zero or below are never cached.
        if(log.getLogType() <= 0)return;

        JSONObject logs = readLocalCache(log.getLogType());
        if(logs == null){
            logs = new JSONObject();
        }

        try {
            // The key is the log id as a string, so caching the same id twice overwrites the
            // earlier entry.
            logs.put(""+log.getLogId(), log.toWriteData());
            writeToLocal(log.getLogType(), logs);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    static synchronized void removeCache(ILog log){
        if(log == null)return;
        if(log.getLogType() <= 0)return;

        JSONObject logs = readLocalCache(log.getLogType());
        if(logs == null){
            return;
        }

        try {
            logs.remove(""+log.getLogId());
            writeToLocal(log.getLogType(), logs);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * This returns null when the file is missing, cannot be read, or does not hold a JSON object.
     */
    private static JSONObject readLocalCache(int logType){
        try{
            File file = getLogCacheFilePath(logType);
            if(!file.exists()){
                return null;
            }

            String s = FileUtil.readFile(file);
            return new JSONObject(s);
        }catch(Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    private static void writeToLocal(int logType,JSONObject logs){
        try{
            File file = getLogCacheFilePath(logType);
            FileUtil.writeFile(file, logs.toString());
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    private static File getLogCacheFilePath(int logType){
        Context ctx = GlobalHelper.getmCurrentActivity();
        // On Android the backslash is an ordinary file name character, so type 5 maps to the
        // single file "_logs\5.log" directly under getFilesDir(). A current activity must be
        // available or this throws.
        return new File(ctx.getFilesDir(), "_logs\\"+logType+".log");
    }

    private static List<Integer> getAllLogTypes(){
        List<Integer> types = new ArrayList<>();
        // Only type 5, the type that GameLog uses, is scanned when flushing.
        types.add(5);
        return types;
    }

}
