/*
 * Static entry points called from the Unity side. Each call parses a channel name, an ad-type
 * number or a JSON bidding item, looks up the matching BaseBid, and asks it to check, load or show
 * ads. Other calls forward log events to the analytics helpers. Showing an ad is posted through
 * GlobalHelper's Handler, so GlobalHelper.setCurrentActivity must already have run. getAdConfig
 * runs a server fetch and a remote config wait side by side on the thread pool and delivers
 * exactly one result to a Unity object. The banner queries read the static state held in
 * BannerManager.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.text.TextUtils;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.newad.BannerManager;
import com.games.gp.sdks.newad.BaseBid;
import com.games.gp.sdks.newad.BiddingItem;
import com.games.gp.sdks.share.FacebookShareManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAPIV2 {
    /**
     * Starts empty; within this class only setEventObjName writes it.
     */
    public static String UNITY_OBJECT_NAME = "";

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Returns false when either identifier parses to its Null value or BaseBid.getBid finds no bid
     * for the channel; otherwise the bid decides.
     */
    public static boolean hasAdType(String channel, int type) {
        log("hasAdType>> " + channel + " ||> " + type);
        ChannelType mChannelType = ChannelType.paresType(channel);
        PushType mPushType = PushType.Parse(type);
        if (mChannelType == ChannelType.Null || mPushType == PushType.Null)
            return false;
        BaseBid bid = BaseBid.getBid(mChannelType);
        if (bid == null)
            return false;
        return bid.hasType(mPushType);
    }

    public static void ShowAd(int type, String detailInfo) {
        log("ShowAd>> " + type+ " ||> " + detailInfo);
        // detailInfo is one JSON bidding item, and its plat field selects the bid; when there is
        // no bid for that plat the request is dropped without any callback.
        final BiddingItem detail = BiddingItem.parse(detailInfo);
        final BaseBid bid = BaseBid.getBid(detail.plat);
        if (bid == null)
            return;
        // The Handler is created in GlobalHelper.setCurrentActivity; before that call getHandler
        // returns null and posting throws.
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                bid.showAd(detail);
            }
        });
    }

    public static void getAdConfig(final String callbackObjName, final String callbackObjMethod) {
        log("getAdConfig>> " + callbackObjName + " ||> " + callbackObjMethod);
        // flag turns true once a result has been handed to action, and counter holds how many of
        // the two sources have not yet finished.
        final AtomicBoolean flag = new AtomicBoolean(false);
        final AtomicInteger counter = new AtomicInteger(2);
        // Reports a guide event with id -50 and a result that is true only for non-empty data,
        // then sends the data (possibly empty) to the named Unity object and method; a reporting
        // failure is swallowed so the message is still sent.
        final Action<String> action = new Action<String>() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("id", -50);
                    js.put("result", !TextUtils.isEmpty(data));
                    AppLog.reportSDKEvents("guide", js.toString());
                } catch (Exception e) {

                }
                UnityHelper.UnitySendMessage(callbackObjName, callbackObjMethod, data);
            }
        };
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (flag.get())
                    return;
                String data = ADNet.getInstance().LoadServerAdConfig();
                int lastInt = counter.decrementAndGet();
                // An empty result is dropped unless this source finished last. Example: the server
                // returns empty first, so the counter goes 2 to 1 and the result is skipped; the
                // remote config is then empty too, the counter goes 1 to 0, and the empty string
                // is delivered.
                if (TextUtils.isEmpty(data) && lastInt > 0)
                    return;
                // Checked again after the blocking fetch because the other source may have
                // reported meanwhile; the check and the set are one step.
                if (!flag.compareAndSet(false, true))
                    return;
                action.onResult(data);
            }
        });
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (flag.get())
                    return;
                // Blocks until the remote config value for lt_bidding_ads is available, with an
                // empty string as its default.
                String data = FirebaseRemoteConfigManager.waitRemoteConfig("lt_bidding_ads", "");
                int lastInt = counter.decrementAndGet();
                if (TextUtils.isEmpty(data) && lastInt > 0)
                    return;
                if (!flag.compareAndSet(false, true))
                    return;
                action.onResult(data);
            }
        });
    }

    public static String getDefaultAdConfig() {
        return "";
    }

    /**
     * detailInfo is a JSON array of bidding items, and each item is loaded in order by the bid for
     * its plat. A JSON error stops the loop and is printed, and nothing is reported back to Unity.
     */
    public static void LoadAd(int loadType, String detailInfo) {
        log("LoadAd>> " + loadType + " ||> " + detailInfo);
        try {
            JSONArray ary = new JSONArray(detailInfo);
            for (int i = 0; i < ary.length(); i++) {
                JSONObject json = ary.getJSONObject(i);
                final BiddingItem bd = BiddingItem.parse(json.toString());
                final BaseBid bid = BaseBid.getBid(bd.plat);
                if (bid == null)
                    return;
                bid.load(bd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEventObjName(String unityObject) {
        log("setEventObjName>> " + unityObject);
        UNITY_OBJECT_NAME = unityObject;
    }

    public static void sendFacebookLog(String eventName, String eventDesc) {
        FacebookShareManager.sendEvent(eventName, eventDesc);
    }

    public static void sendFirebaseLog(String eventName, String eventDesc) {
        FirebaseAnalystics.Send(eventName, eventDesc);
    }

    /**
     * Skipped when file_id is "no_advance"; file_id must not be null, because equals is called on
     * it. The send runs off the caller's thread, and a null result goes out as the string "null".
     */
    public static void sendLTLog(final String channel, final int type, final int pos, final String result, final String file_id) {
        if(file_id.equals("no_advance")){
            return;
        }
        ThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ADNet.getInstance().SendAdResult(channel, PushType.Parse(type), pos, result == null ? "null" : result, file_id);
            }
        });
    }

    public static boolean checkIsVIP() {
        // A missing key reads as 0, so only a stored value of exactly 1 counts as VIP.
        int isVip = DataCenter.GetIntFromSp("is_ad_vip", 0);
        return isVip == 1;
    }

    public static void log(String mesage) {
        Logger.i("LUnitySDK_LOG", "||>" + mesage);
    }

    public static int getBannerHeight(){
        Logger.e("getBannerHeight: " + BannerManager.isBannerShown + ", " + BannerManager.bannerHeight);
        // Returns 0 while the shown flag is false, whatever height was last stored.
        if(!BannerManager.isBannerShown) {
            return 0;
        }
        return BannerManager.bannerHeight;
    }

    public static boolean isBannerShown(){
        return BannerManager.isBannerShown();
    }

    public static void hideBanner(){
        BannerManager.hideBanner();
    }
}
