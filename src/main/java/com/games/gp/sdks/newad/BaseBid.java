/*
 * A channel's bid comes from getBid, and load drives it: it records the item's channel, runs
 * doInitSDK while no init has succeeded, and then calls loadAd. Subclasses report back through
 * sendInitResult, sendLoadResult, sendPlayResult, sendDisplayEvent and sendCloseEvent. Each of
 * these builds one JSON message for the game and queues one result log on the thread pool.
 * mInitSuccess changes only in sendInitResult, so doInitSDK has to call it before it returns for
 * the first load to go on.
 */
package com.games.gp.sdks.newad;

import android.app.Activity;

import com.games.gp.sdks.AdAPIV2;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of an ad channel: the registry by channel, init before the first load, load and show, a
 * cache of loaded ads, and every result sent to the game object named by
 * AdAPIV2.setEventObjName and logged through ADNet.SendAdResult.
 */
public abstract class BaseBid {

    /**
     * Holds whatever objects the subclass stores under its own keys. All access goes through the
     * synchronized accessors, so reads and writes from different threads lock on this bid.
     */
    private final HashMap<String, Object> mCache = new HashMap<String, Object>();
    /**
     * Channel of the last item passed to load. sendInitResult reports under it, so it is Null
     * until the first load.
     */
    private ChannelType mChannel = ChannelType.Null;
    /**
     * Set only by sendInitResult. Once true, load skips doInitSDK for every later item, whatever
     * app id that item carries.
     */
    private boolean mInitSuccess = false;

    /**
     * The bid of a channel, or null for a channel without one.
     */
    public static BaseBid getBid(ChannelType type) {
        // Only admob has a bid here; any other channel gives null, so callers must check the
        // result. A null type throws NullPointerException from the enum switch.
        switch (type) {
            case admob:
                return AdmobController.getInstance();
        }
        return null;
    }

    /**
     * Starts the channel's SDK with the item's app id until it succeeds once, then loads the item;
     * a failed init reports the load as failed.
     */
    public void load(BiddingItem item) {
        mChannel = item.plat;
        // The flag is checked again after doInitSDK, so the second check sees what sendInitResult
        // set during the call. An init that reports only later still fails this load.
        if (!mInitSuccess) {
            doInitSDK(item.appId, item.appKey, "");
        }
        if (!mInitSuccess) {
            // Code -1 with "init failed" tells the game that this load never reached loadAd.
            sendLoadResult(false, -1, "init failed", item);
            return;
        }
        loadAd(item);
    }

    public abstract void doInitSDK(String appid, String appkey, String ext);

    public abstract void loadAd(BiddingItem item);

    public abstract void showAd(BiddingItem item);

    public abstract boolean hasType(PushType type);

    protected Activity getActivity() {
        return AdSDKApi.GetContext();
    }

    protected synchronized void setCache(String key, Object value) {
        mCache.put(key, value);
    }

    protected synchronized Object getCache(String key) {
        return mCache.get(key);
    }

    /**
     * A key stored with a null value also gives defaultValue, because it cannot be told apart from
     * a missing key.
     */
    protected synchronized Object getCache(String key, Object defaultValue) {
        Object value = mCache.get(key);
        return value == null ? defaultValue : value;
    }

    protected void resetBanner(ChannelType type) {
        BannerManager.resetBanner(type);
    }

    protected void configBanner(BiddingItem item) {
        BannerManager.configBanner(item);
    }

    protected void sendInitResult(boolean result) {
        mInitSuccess = result;
        Logger.i("ad init " + mChannel + " >> " + result);
        // Init results carry type Null, an empty unit and code 0, because they concern the channel
        // rather than an ad slot.
        send("OnInitResult", mChannel, PushType.Null, "", result, 0, "");
        log(mChannel, PushType.Null, result ? "init_success" : "init_fail", "");
    }

    protected void sendLoadResult(boolean result, int code, String msg, BiddingItem item) {
        Logger.i("ad load " + item.plat + " " + item.type + " [" + item.appUnit + "] >> " + result + " " + code + " " + msg);
        send("OnLoadResult", item.plat, item.type, item.appUnit, result, code, msg);
        log(item.plat, item.type, result ? "load_success" : "load_fail", item.appUnit);
    }

    protected void sendPlayResult(boolean result, String msg, BiddingItem item) {
        Logger.i("ad play " + item.plat + " " + item.type + " [" + item.appUnit + "] >> " + result + " " + msg);
        // Play results always send code 0, so only result and msg tell a failure apart.
        send("OnPlayResult", item.plat, item.type, item.appUnit, result, 0, msg);
        log(item.plat, item.type, result ? "play_success" : "play_fail", item.appUnit);
    }

    protected void sendDisplayEvent(BiddingItem item) {
        // Display and close events always report result true with code 0.
        send("OnAdDisplay", item.plat, item.type, item.appUnit, true, 0, "");
        log(item.plat, item.type, "display", item.appUnit);
    }

    protected void sendCloseEvent(BiddingItem item) {
        send("OnAdClose", item.plat, item.type, item.appUnit, true, 0, "");
        log(item.plat, item.type, "close", item.appUnit);
    }

    /**
     * Builds {plat, type, appUnit, result, code, msg}, with plat as the enum name and type as its
     * number value, and sends it to UNITY_OBJECT_NAME under method. Any exception is printed and
     * dropped, so callers never see a send failure.
     */
    private void send(String method, ChannelType plat, PushType type, String unit, boolean result, int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("plat", plat.name());
            json.put("type", type.value);
            json.put("appUnit", unit);
            json.put("result", result);
            json.put("code", code);
            json.put("msg", msg);
            UnityHelper.UnitySendMessage(AdAPIV2.UNITY_OBJECT_NAME, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs ADNet.SendAdResult on the shared thread pool so the caller's thread is not held by the
     * report. The number argument is always 0.
     */
    private void log(final ChannelType plat, final PushType type, final String result, final String unit) {
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ADNet.getInstance().SendAdResult(plat.name(), type, 0, result, unit);
            }
        });
    }
}
