package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.newad.AdmobController;
import com.games.gp.sdks.newad.BannerManager;
import com.games.gp.sdks.newad.BaseBid;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import gameserver.GameServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * AdAPIV2 against the AdMob stand-in and the game-server stand-in. Ad-result
 * logs go to the fixed LogUrlConfig.URL_LOGGER, which no test may call: the code's own switch
 * (Constants.isSendLog, the server's disableAdLog) keeps them off here.
 */
public class AdJobsTest extends SdkTestBase {
    private static final String INTER = "{\"plat\":\"admob\",\"type\":1,\"appId\":\"app-1\",\"appUnit\":\"inter-1\"}";
    private static final String VIDEO = "{\"plat\":\"admob\",\"type\":2,\"appId\":\"app-1\",\"appUnit\":\"video-1\"}";

    @Before
    public void setUp() throws Exception {
        // SDK events go to the fixed LogUrlConfig.URL_EVENTS_LOG: off by the server's own switch.
        DataCenter.InitSp(RuntimeEnvironment.getApplication());
        DataCenter.SetIntToSp("sys_events_send", 0);
        launch();
        Constants.isSendLog = false;
        // Each test starts with rewarded videos watched to the end. The rewarded test sets this
        // false to get the "skip" result, and resetting it here keeps test order from mattering.
        RewardedAd.userWatchesToEnd = true;
        AdAPIV2.setEventObjName("AdObj");
        // mInitSuccess lives on the AdmobController singleton, so it outlives a test. Clearing it
        // makes each test's first LoadAd run init again; the no-app-id case depends on that.
        Field init = BaseBid.class.getDeclaredField("mInitSuccess");
        init.setAccessible(true);
        init.setBoolean(AdmobController.getInstance(), false);
    }

    @Test
    public void adConfigFromTheServerOrEmpty() throws Exception {
        // The server answers getBiddingConfig with whatever is kept under this key.
        server.kept.put("biddingConfig", new JSONArray("[" + VIDEO + "]"));
        AdAPIV2.getAdConfig("CfgObj", "FromServer");
        assertTrue(waitForUnity("CfgObj.FromServer").contains("video-1"));
        // Exactly one post: a single getAdConfig call asks the server once.
        assertEquals(1, server.postsTo("biddingad/getBiddingConfig").size());

        // The server cannot be reached and remote config holds nothing: "" (PushJobsTest has
        // remote config's answer).
        GameServer down = GameServer.start();
        URLConfig.SERVER_ROOT = down.root();
        down.stop();
        AdAPIV2.getAdConfig("CfgObj", "FromNone");
        assertEquals("CfgObj.FromNone()", waitForUnity("CfgObj.FromNone"));

        // Waits for any late callback. Exactly two CfgObj messages means each getAdConfig reported
        // once and never twice.
        Thread.sleep(200);
        int reports = 0;
        synchronized (UnityPlayer.messages) {
            for (String each : UnityPlayer.messages) {
                reports += each.startsWith("CfgObj.") ? 1 : 0;
            }
        }
        assertEquals(2, reports);
    }

    @Test
    public void loadThenShowInterstitialAndRewardedVideo() throws Exception {
        // No app id: init fails and the load is reported failed.
        AdAPIV2.LoadAd(0, "[{\"plat\":\"admob\",\"type\":1,\"appUnit\":\"inter-1\"}]");
        assertTrue(next("AdObj.OnInitResult").contains("\"result\":false"));
        assertTrue(next("AdObj.OnLoadResult").contains("init failed"));

        // An unknown channel ends the list: the item after it is not loaded.
        AdAPIV2.LoadAd(0, "[" + INTER + "," + VIDEO + ",{\"plat\":\"unity\",\"type\":1},"
                + "{\"plat\":\"admob\",\"type\":2,\"appUnit\":\"video-2\"}]");
        assertTrue(next("AdObj.OnInitResult").contains("\"result\":true"));
        // next() waits for a message containing the text, so the unit id picks out each load's own
        // result.
        assertTrue(next("inter-1").contains("OnLoadResult"));
        assertTrue(next("video-1").contains("OnLoadResult"));
        // Runs everything queued on the main thread, so a load of video-2 would have reported by
        // now if one were made.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(unityMessageAfterAWhile("video-2"));

        assertTrue(AdAPIV2.hasAdType("admob", 2));
        assertFalse(AdAPIV2.hasAdType("unity", 2));
        // Type 9 is not among the loaded items, so the answer is false even for a known channel.
        assertFalse(AdAPIV2.hasAdType("admob", 9));

        AdAPIV2.ShowAd(1, INTER);
        assertNotNull(next("AdObj.OnAdDisplay"));
        assertTrue(next("AdObj.OnPlayResult").contains("\"result\":true"));
        assertNotNull(next("AdObj.OnAdClose"));

        AdAPIV2.ShowAd(2, VIDEO);
        assertTrue(next("AdObj.OnPlayResult").contains("\"result\":true"));
        assertNotNull(next("AdObj.OnAdClose"));

        // Shown once: the same video again fails to show; reloaded and closed early, it is skipped.
        AdAPIV2.ShowAd(2, VIDEO);
        // A video already shown is not shown again; the failure carries msg "2".
        assertTrue(next("AdObj.OnPlayResult").contains("\"msg\":\"2\""));
        AdAPIV2.LoadAd(0, "[" + VIDEO + "]");
        next("AdObj.OnLoadResult");
        RewardedAd.userWatchesToEnd = false;
        AdAPIV2.ShowAd(2, VIDEO);
        assertTrue(next("AdObj.OnPlayResult").contains("\"msg\":\"skip\""));

        // Bad JSON shows nothing and loads nothing.
        unityMessageAfterAWhile("");
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        AdAPIV2.ShowAd(1, "{bad");
        AdAPIV2.LoadAd(0, "[bad");
        assertNull(unityMessageAfterAWhile("AdObj."));
    }

    @Test
    public void bannerShowHeightHide() throws Exception {
        String banner = "{\"plat\":\"admob\",\"type\":3,\"appId\":\"app-1\",\"appUnit\":\"banner-1\",\"bottom\":true}";
        AdAPIV2.LoadAd(0, "[" + banner + "]");
        assertTrue(next("banner-1").contains("\"result\":true"));
        AdAPIV2.ShowAd(3, banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdAPIV2.isBannerShown());
        float density = GlobalHelper.getmCurrentActivity().getResources().getDisplayMetrics().density;
        // 50 dp rounded to the nearest pixel. For example, density 2.0 gives (int) 100.5 = 100,
        // and density 1.5 gives (int) 75.5 = 75.
        assertEquals((int) (50 * density + 0.5f), AdAPIV2.getBannerHeight());

        // A second unit takes the first one's place on screen.
        String banner2 = banner.replace("banner-1", "banner-2");
        AdAPIV2.LoadAd(0, "[" + banner2 + "]");
        assertTrue(next("banner-2").contains("\"result\":true"));
        AdAPIV2.ShowAd(3, banner2);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing banner-2 takes banner-1's view off the screen; only one banner has a parent at a
        // time.
        assertNull(BannerManager.getBannerView("banner-1").getParent());
        assertNotNull(BannerManager.getBannerView("banner-2").getParent());
        AdAPIV2.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdAPIV2.isBannerShown());
        // A hidden banner reports height 0, not its last size.
        assertEquals(0, AdAPIV2.getBannerHeight());
    }
}
