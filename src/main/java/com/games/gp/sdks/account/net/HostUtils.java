/*
 * Chooses the server root domain and publishes it to the rest of the SDK. switchHost copies the
 * candidate domains into the shared static list, then either reuses an https domain saved under
 * "real_host" through DataCenter, or calls check, which probes every candidate in parallel by
 * posting to its "/game/nodeCheck" path and reports the first whose reply has status 1, or the
 * first list entry if none does. activeUrl writes the chosen value to URLConfig.SERVER_ROOT, to
 * the user implementation's host and to a static baseUrl field found by reflection, saving it when
 * nothing was saved yet.
 */
package com.games.gp.sdks.account.net;

import android.text.TextUtils;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.URLConfig;
import com.games.gp.sdks.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 域名切换工具类
 */
public class HostUtils {

    //待探测的域名列表
    private static final ArrayList<String> urlList = new ArrayList<>();

    /**
     * 域名切换，查看是否有上一次实际使用的域名，有的话直接使用，
     * 没有的话进行探测真实的域名，选择成功后保存到sp中。
     * @param callback 切换完成后的回调
     * @param domains  待探测的域名列表
     */
    public static void switchHost(final Action<Boolean> callback, final ArrayList<String> domains) {
        // Each call replaces the previous list; check and both fallbacks take index 0 as the
        // default domain, so domains should put the preferred one first and must not be empty.
        urlList.clear();
        urlList.addAll(domains);
        String historyActive = getHistoryActive();
        if (!TextUtils.isEmpty(historyActive)) {
            activeUrl(historyActive, false);
            // On this path callback runs before switchHost returns; after probing it runs later on
            // a ThreadPool thread.
            callback.onResult(true);
            return;
        }
        //是否已经回调过，保证 callback 只回调一次
        final AtomicBoolean IsSendCallback = new AtomicBoolean(false);
        try {
            // check calls back once: on the first success, or when the last probe finishes without
            // one. The flag keeps callback to one call all the same.
            check(new Action<String>() {
                @Override
                public void onResult(String data) {
                    activeUrl(data, true);
                    if (!IsSendCallback.get()) {
                        if (callback != null) callback.onResult(true);
                        IsSendCallback.set(true);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown on this thread land here, such as from the user-id path in
            // check; failures inside probe threads stay on those threads. The first domain is then
            // used.
            activeUrl(urlList.get(0), true);
            if (!IsSendCallback.get()) {
                if (callback != null) callback.onResult(true);
                IsSendCallback.set(true);
            }
        }
    }

    /**
     * 从sp中获取上一次使用的域名
     * @return 上一次使用的域名，没有或不是https时返回空串
     */
    public static String getHistoryActive() {
        String active = DataCenter.GetStringFromSp("real_host", "");
        //如果拿到的域名没有启用https，那么返回空，重新探测
        if (!active.startsWith("https")) active = "";
        return active;
    }

    /**
     * 将域名设置到全局参数中，让Game模块使用
     * @param data  探测到的域名
     * @param check 为true时优先使用sp中已保存的域名，没有则把当前域名保存到sp
     */
    private static void activeUrl(String data, boolean check) {
        if (check) {
            String historyActive = getHistoryActive();
            if (!TextUtils.isEmpty(historyActive)) {
                data = historyActive;
            } else {
                // Storing here makes later switchHost calls take the saved-domain path and skip
                // probing; a value not starting with https is stored but ignored by
                // getHistoryActive.
                DataCenter.SetStringToSp("real_host", data);
            }
        }
        boolean testMode = isTestMode();
        Logger.i("isTestMode" + testMode);
        if (testMode) {
            int end = data.indexOf(".");
            String defaultHost = data.substring(7, end);
            data = data.replace(defaultHost, defaultHost + "_test").replace("https", "http");
        }
        URLConfig.SERVER_ROOT = data;
        GlobalHelper.getUserImpl().setHost(data);
        try {
            Class<?> baseUrlConfig = Class.forName("com.obtalor.sdk.net.base.BaseUrlConfig");
            Field baseUrlField = baseUrlConfig.getDeclaredField("baseUrl");
            // A null target sets a static field; if the class or field is absent or the set fails,
            // the empty catch skips only this step and the other two settings stay.
            baseUrlField.set(null, data);
        } catch (Exception e) {
        }
        if (Utils.isInstall(GlobalHelper.getmCurrentActivity(), "com.obtalor.log.test")) {
            GlobalHelper.showToast("当前host为：" + data);
        }
        Logger.i("当前host为：" + data);
    }

    /**
     * 探测域名
     * @param callback 返回当前有效的域名
     * @throws InterruptedException
     */
    private static void check(final Action<String> callback) throws InterruptedException {
        String guid = GlobalHelper.getUserImpl().getUserId();
        String historyActive = getHistoryActive();
        // check is reached only after switchHost found no saved domain, so a non-empty user id
        // alone sends it to the first domain without probing.
        if (!TextUtils.isEmpty(guid) && TextUtils.isEmpty(historyActive)) {
            //老用户直接使用列表中首个域名
            callback.onResult(urlList.get(0));
            Logger.i("老用户直接使用usapi");
            return;
        }

        final ExecutorService executor = Executors.newCachedThreadPool();
        final AtomicBoolean isGetSuccess = new AtomicBoolean(false);
        // Counts probes still running, so only the last one to finish sees zero. With three
        // domains that all fail, the third decrement reaches zero and the first domain is
        // reported.
        final AtomicInteger counter = new AtomicInteger(urlList.size());
        for (final String host : urlList) {
            ThreadPool.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    //探测host是否有效
                    Future<JSONObject> r = submitToPool(executor, host);
                    try {
                        //阻塞，等待探测结果
                        JSONObject returnObj = r.get(3, TimeUnit.SECONDS);
                        int status = returnObj.getInt("status");
                        boolean success = status == 1;
                        if (success) {
                            // The check and the set are one step, so only the first success reports.
                            if (isGetSuccess.compareAndSet(false, true)) {
                                //获取data
                                JSONObject data = returnObj.optJSONObject("data");
                                if (data == null) {
                                    callback.onResult(host);
                                    // Returning skips the counter decrement, which does no harm
                                    // because success is already set and the fallback cannot fire.
                                    return;
                                }
                                String api = data.optString("api");
                                if (api != null && !"".equals(api)) {
                                    String value = "";
                                    if (api.endsWith("/")) {
                                        value = "https://" + api;
                                    } else {
                                        value = "https://" + api + "/";
                                    }
                                    //返回探测的域名
                                    callback.onResult(value);
                                } else {
                                    callback.onResult(host);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        r.cancel(true);
                    }
                    // After a success the first domain is not reported again.
                    if (counter.decrementAndGet() == 0 && !isGetSuccess.get()) {
                        //全部探测结束，采用列表中首个域名
                        callback.onResult(urlList.get(0));
                    }
                }
            });
        }
    }

    /**
     * 提交到线程池，执行host是否有效的探测
     * @param executor 线程池
     * @param host     待探测的域名
     * @return 探测结果，失败时为空的JSONObject
     */
    private static Future<JSONObject> submitToPool(final ExecutorService executor, final String host) {
        return executor.submit(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String checkUrl = host + "/game/nodeCheck";
                try {
                    String result = GPHttp.postString(checkUrl, "", null);
                    Logger.i("check return :" + result);
                    //探测成功时 status 为 1
                    return new JSONObject(result);
                } catch (Exception e) {
                    // Any error in the post or the parse returns an empty object, so the caller
                    // sees failure as a missing status, not as an exception from here.
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * 是否是senBox测试模式
     * @return 测试日志上传开关的状态
     */
    private static boolean isTestMode() {
        try {
            JSONArray config = Logger.getSenBoxConfig();
            Logger.i("config:" + config.toString());
            // Returns the state of the first entry named 测试日志上传; a null config, a missing key or
            // no entry with that name gives false.
            for (int i = 0; i < config.length(); i++) {
                JSONObject object = config.getJSONObject(i);
                String name = object.getString("name");
                if (name.equals("测试日志上传")) {
                    return object.getBoolean("state");
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
