/*
 * Drives the account side of RALVATIX end to end under Robolectric. Each test seeds server.kept,
 * calls RALVATIX or ActivityCenterBiz, and then checks three things: the messages posted to
 * UnityPlayer, the posts the server recorded, and the statics the SDK leaves behind. setUp resets
 * those statics, launches the activity, and wraps the host's IConnect so each login, registration
 * and pack-list result is recorded in connectCalls before it is passed on. init comes before most
 * calls because initAPI starts the registration or login that gives the SDK its uid. The SDK
 * answers on other threads, so the tests poll with timeouts instead of expecting results at once.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.IConnect;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.biz.ActivityCenterBiz;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account calls of RALVATIX, against the game-server stand-in. */
public class AccountJobsTest extends SdkTestBase {
    /**
     * Launched anew by launch() in every setUp, so no test sees another's activity.
     */
    private SDKMainActivity activity;
    /** What reached the host's IConnect: "reg:true", "login:false", "packs:{...}". */
    private final List<String> connectCalls = new ArrayList<String>();

    /** The game's getter: its user data and Global.activityData, which the setters feed. */
    private final SDKGetterInf getter = new SDKGetterInf() {
        public String getUserData() {
            return "{\"coins\":7}";
        }

        public ActivityData GetActivityNeedData() {
            return Global.activityData;
        }

        public String GetActivityNeedDataJson() {
            return "";
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh ActivityData keeps player values set in one test out of the next test's rank
        // post, since the getter hands this shared object out.
        Global.activityData = new ActivityData();
        // Null switches and isSendLog back on mean that any change seen later was made by this
        // test's own init and not left over.
        Constants.arrLogInit = null;
        Constants.isSendLog = true;
        SDKCallbacks.mCallback = null;
        // Without this reset the ad page request could be skipped, and init, which waits for a new
        // game/getAllParam post, would sit out its whole ten seconds.
        setStatic(RALVATIX.class, "hasRequestedAdPage", false);
        // The ActivityCenterBiz singleton, its cached data and its callback name are cleared so
        // one test's activities are never handed to another's callback.
        setStatic(ActivityCenterBiz.class, "instance", null);
        setStatic(ActivityCenterBiz.class, "activityCentersdatas", null);
        setStatic(ActivityCenterBiz.class, "_OnGotActDataCallbackName", null);
        activity = launch();
        // The host is kept before being replaced, so every recorded call still reaches the
        // original implementation; getRemoteStringParam is passed straight through.
        final IConnect host = GlobalHelper.getConnectImpl();
        GlobalHelper.setConnectImpl(new IConnect() {
            public String getRemoteStringParam(String key, String def) {
                return host.getRemoteStringParam(key, def);
            }

            public void onLoginResult(boolean ok) {
                connectCalls.add("login:" + ok);
                host.onLoginResult(ok);
            }

            public void onRegResult(boolean ok) {
                connectCalls.add("reg:" + ok);
                host.onRegResult(ok);
            }

            public void onGotPacksList(String data) {
                connectCalls.add("packs:" + data);
                host.onGotPacksList(data);
            }
        });
    }

    /** Runs initAPI and waits until the login thread is done (the ad page follows it). */
    private void init(String objName, SDKGetterInf g) throws Exception {
        // Posts from earlier init runs in the same test stay on the server, so the wait is for the
        // count to grow past this baseline, not for it to be nonzero.
        int before = server.postsTo("game/getAllParam").size();
        RALVATIX.initAPI(activity, true, g, objName);
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper lets work the SDK posts to the main thread run; the ten second
        // bound makes a missing request fail the asserts instead of hanging the test.
        while (server.postsTo("game/getAllParam").size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Gives the answer to that post time to be handled before the test reads its effects.
        Thread.sleep(200);
    }

    @Test
    public void initRegistersThenLogsInAndHandsOnLogSwitchesAndPacksList() throws Exception {
        // Eight switches; below, element 7 must come through as 1 and element 1 as 0.
        server.kept.put("logInit", new JSONArray("[1,0,1,0,0,0,0,1]"));
        // sys_events 3 must land in shared preferences as sys_events_send, and disableAdLog 1 must
        // turn Constants.isSendLog off.
        server.kept.put("paramConfig", new JSONObject("{\"param\":{\"sys_events\":3,\"disableAdLog\":1},"
                + "\"events\":[]}"));
        init("GameObj", getter);
        // The pack list reaching the object named in init marks the end of the first run.
        assertNotNull(waitForUnity("GameObj.onGotPackListData("));
        assertEquals(1, server.postsTo("user/quickReg").size());
        assertEquals(1, server.postsTo("user/login").size());
        assertTrue(connectCalls.contains("reg:true"));
        // The server gave this first quick registration uid 1001, and the later login sends the
        // matching username guest1001.
        assertEquals("1001", RALVATIX.getUid());
        assertEquals(8, Constants.arrLogInit.length);
        assertTrue(Constants.arrLogInit[7] == 1 && Constants.arrLogInit[1] == 0);
        assertEquals(3, DataCenter.GetIntFromSp("sys_events_send", 0));
        assertFalse(Constants.isSendLog);

        // A later run logs the stored user in, without registering again.
        Global.curAccount = null;
        // Clearing curAccount and the ad page flag makes initAPI act like a fresh launch, while
        // the stored login record stays on the device, so quickReg is not posted a second time.
        setStatic(RALVATIX.class, "hasRequestedAdPage", false);
        init("GameObj", getter);
        assertEquals(1, server.postsTo("user/quickReg").size());
        assertEquals("guest1001", server.postsTo("user/login").get(1).getString("username"));
        assertTrue(connectCalls.contains("login:true"));

        // The server forgot the user (answers -1): the login fails and the stored record
        // goes, so the next run registers again.
        server.kept.remove("users");
        Global.curAccount = null;
        setStatic(RALVATIX.class, "hasRequestedAdPage", false);
        init("GameObj", getter);
        assertTrue(connectCalls.contains("login:false"));
        // The failed login has removed the stored record, which is what forces the next run to
        // register again.
        assertNull(UserAPI.getLastLoginRecord(activity));
    }

    @Test
    public void userInfoNicknameUidAndUpdateReachSdkLinkUi() throws Exception {
        // Updating before anyone logged in: the server knows no such user.
        RALVATIX.updateUserInfo("555", "Ann", "OnUpdated");
        // updateUserInfo answers on SDKLinkUI with the given method name; status 0 is the server's
        // refusal.
        assertTrue(waitForUnity("SDKLinkUI.OnUpdated(").contains("\"status\":0"));

        init("GameObj", getter);
        // A newly registered guest has an empty nickname.
        assertEquals("", RALVATIX.getNickName());
        RALVATIX.updateUserInfo("555", "Ann", "OnUpdated2");
        assertTrue(waitForUnity("SDKLinkUI.OnUpdated2(").contains("\"nickname\":\"Ann\""));
        Global.curAccount = null;
        setStatic(RALVATIX.class, "hasRequestedAdPage", false);
        init("GameObj", getter);
        // After a fresh login the nickname comes back from the server, which shows the earlier
        // update was stored there.
        assertEquals("Ann", RALVATIX.getNickName());
        // Index 1 is the update made after login, since index 0 is the one sent before anyone
        // logged in; it must carry the current uid as guid.
        assertEquals(RALVATIX.getUid(), server.postsTo("user/updateUser").get(1).getString("guid"));
    }

    @Test
    public void cdKeyGoesToGameAndToTheNamedObject() throws Exception {
        // Each key maps to the reward the server returns for it.
        server.kept.put("cdkeys", new JSONObject("{\"GOLD-100\":{\"gold\":100}}"));
        init("GameObj", getter);
        // Without an object name the answer goes to onGotCDKey on the object named in initAPI;
        // getCDKeyWithCallback instead answers OnResult on the object it is given.
        RALVATIX.getCDKey("GOLD-100");
        assertTrue(waitForUnity("GameObj.onGotCDKey(").contains("\"gold\":100"));
        RALVATIX.getCDKeyWithCallback("GOLD-100", "ShopObj");
        assertTrue(waitForUnity("ShopObj.OnResult(").contains("\"gold\":100"));
        // An unknown key: the server's refusal is what the object gets.
        RALVATIX.getCDKeyWithCallback("NOPE", "ShopObj2");
        assertTrue(waitForUnity("ShopObj2.OnResult(").contains("\"status\":0"));
    }

    @Test
    public void adPageHandsIconAndActivitiesToActivityCenter() throws Exception {
        // The picture is served by the test server, so the icon fetch can succeed.
        String pic = server.root() + "img/red.png";
        server.kept.put("allParam", new JSONObject().put("icon", pic)
                .put("data", new JSONArray().put(new JSONObject().put("id", 5).put("imageUrl", pic))));
        // Set before init, so the activities delivered by init's ad page request go to
        // SDKLinkUI.OnActs.
        ActivityCenterBiz.SetOnGotActivityDataCallback("OnActs");
        init("GameObj", getter);
        assertTrue(waitForUnity("SDKLinkUI.OnActs({").contains("\"id\":5"));
        assertNotNull(waitForUnity("SDKLinkUI.activityIconPath("));
        // A callback set after the data came still gets it.
        ActivityCenterBiz.SetOnGotActivityDataCallback("OnActsLate");
        assertTrue(waitForUnity("SDKLinkUI.OnActsLate(").contains("\"id\":5"));

        // The server answers status 0: nothing is handed on.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        server.kept.put("allParam", new JSONObject().put("status", 0).put("icon", pic));
        // Without clearing the cache, data from the first answer could still be handed on.
        setStatic(ActivityCenterBiz.class, "activityCentersdatas", null);
        GlobalHelper.getUserImpl().getAdPage();
        // Null means no activityIconPath message arrived within the wait.
        assertNull(unityMessageAfterAWhile("activityIconPath"));
    }

    /**
     * Depth-first search of the view tree that returns the first LTWebView it meets, descending
     * only into ViewGroups, and null when none is found.
     */
    private static LTWebView findWebView(View v) {
        if (v instanceof LTWebView) {
            return (LTWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LTWebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void activityPageOpensInBrowserDialogAndJsiCallsDoTheirWork() throws Exception {
        // Pointing the activity URL at the test server lets the loaded URL's query be checked.
        URLConfig.setActivityUrl(server.root() + "act.html");
        init("GameObj", getter);
        // The level set here must appear as level=12 in the page URL.
        RALVATIX.setPlayerLevel(12);
        assertTrue(RALVATIX.getActivityPage());
        // The dialog is shown through the main looper, so it has to be idled before asking for the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewBrowserDialog && dialog.isShowing());
        LTWebView page = findWebView(dialog.getWindow().getDecorView());
        WebView web = page.getWebView();
        // Robolectric's WebView loads no page; it only records the URL that was asked for.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.root() + "act.html?") && url.contains("level=12")
                && url.contains("uid=" + RALVATIX.getUid()));

        // The bridge methods are called directly, as the page's script would call them; their
        // effects run on the main thread, hence the idle that follows.
        page.caller.showMsg("Welcome");
        page.caller.giveUserReward("{\"gem\":3}");
        page.caller.updateNickname("Bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertNotNull(waitForUnity("GameObj.giveUserReward({\"gem\":3})"));
        assertEquals("Bob", RALVATIX.getNickName());
        // The nickname post to the server is sent asynchronously, so the test waits before reading
        // it; index 0 holds because this test makes no earlier update.
        Thread.sleep(300);
        assertEquals("Bob", server.postsTo("user/updateUser").get(0).getString("nickname"));
        page.caller.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A game that named no callback object: the reward reaches no one.
        RALVATIX.initAPI(activity, true, getter, "");
        page.caller.giveUserReward("{\"gem\":4}");
        assertNull(unityMessageAfterAWhile("gem\":4"));
    }

    /** A failing activity page shows the shipped error page; a failing URL with flag, the award page. */
    @Test
    public void failingActivityPageShowsErrorPageWhoseRetryAndCloseWork() throws Exception {
        URLConfig.setActivityUrl(server.root() + "act.html");
        init("GameObj", getter);
        assertTrue(RALVATIX.getActivityPage());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LTWebView page = findWebView(dialog.getWindow().getDecorView());
        WebView web = page.getWebView();
        String failed = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reports a connection failure for the page's own URL through the WebViewClient the page
        // installed.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", failed);
        String error = shadowOf(web).getLastLoadedUrl();
        assertTrue(error, error.endsWith("/webPage/error/error.html"));
        // The error page is read from disk to check that its buttons call the same jsi methods the
        // test uses next.
        String html = read(error);
        assertTrue(html, html.contains("onclick=\"jsi.reload()\"") && html.contains("onclick=\"jsi.close()\""));
        // Retry loads the URL that failed, not the error page.
        page.caller.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, shadowOf(web).getLastLoadedUrl());

        // A failing URL carrying flag=1 switches to the award page, with the data value passed on
        // as its query.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", server.root() + "gift?flag=1&data=gem3");
        String award = shadowOf(web).getLastLoadedUrl();
        assertTrue(award, award.endsWith("/webPage/award/shiwu.html?gem3"));
        // The award page reads that query through location.search.
        assertTrue(read(award).contains("location.search"));
        // A flag with no data: the award page without a query.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", server.root() + "gift?flag=1");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webPage/award/shiwu.html"));
        // Two page callbacks before the main thread takes the first: the game gets both.
        page.caller.callback("first", "1");
        page.caller.callback("second", "2");
        // The first callback's message is checked by its exact JSON.
        assertNotNull(waitForUnity("{\"method\":\"first\",\"param\":\"1\"}"));
        page.caller.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String read(String fileUrl) throws Exception {
        // Uri.getPath drops the file scheme and any query, so shiwu.html?gem3 is read as plain
        // shiwu.html.
        return new String(Files.readAllBytes(new File(Uri.parse(fileUrl).getPath()).toPath()), "UTF-8");
    }

    @Test
    public void ranksAndDynamicChargeConfigReachTheirObjects() throws Exception {
        init("GameObj", getter);
        RALVATIX.uploadRankScoreT(500, "OnScore");
        // Status 1 means the score was accepted; the rank list fetched next must then show the
        // score 500.
        assertTrue(waitForUnity("SDKLinkUI.OnScore(").contains("\"status\":1"));
        RALVATIX.getRanksDataT("OnRanks");
        assertTrue(waitForUnity("SDKLinkUI.OnRanks(").contains("\"score\":500"));
        // The config's data array is passed to ChargeObj.OnResult as the server sent it.
        server.kept.put("dynamicChargeConfig", new JSONObject("{\"data\":[{\"id\":\"gem1\",\"price\":\"0.99\"}]}"));
        RALVATIX.getDynamicChargeConfig("ChargeObj");
        assertTrue(waitForUnity("ChargeObj.OnResult(").contains("gem1"));
        // The server answers status 0: the answer still reaches the game unchanged.
        server.kept.put("dynamicChargeConfig", new JSONObject("{\"status\":0}"));
        RALVATIX.getDynamicChargeConfig("ChargeObj2");
        assertNotNull(waitForUnity("ChargeObj2.OnResult({\"status\":0})"));
    }

    @Test
    public void playerSettersFeedTheGettersAndTheUserRankPost() throws Exception {
        init("GameObj", getter);
        // Each setter value should reach the rank post below; score and totalPrice come back as
        // the strings "300" and "40".
        RALVATIX.setPlayerScore(300);
        RALVATIX.setPlayerLevel(9);
        RALVATIX.setPlayerDayCharge(2);
        RALVATIX.setPlayerTotalPrice(40);
        RALVATIX.setPlayerDropCount("5");
        RALVATIX.setPlayerData("{\"hero\":1}");
        RALVATIX.uploadUserRankDataT("OnInfo");
        assertNotNull(waitForUnity("SDKLinkUI.OnInfo("));
        JSONObject posted = server.postsTo("ranks/uploadUserInfo").get(0);
        assertEquals("300", posted.getString("score"));
        assertEquals("40", posted.getString("totalPrice"));
        assertEquals("{\"hero\":1}", posted.getString("data"));
        // userData is whatever getUserData returned.
        assertEquals("{\"coins\":7}", posted.getString("userData"));

        // A game with no getter: the user data is empty and the activity data null.
        RALVATIX.initAPI(activity, true, null, "GameObj");
        assertNull(SDKCallbacks.mCallback.GetActivityNeedData());
        RALVATIX.uploadUserRankDataT("OnInfo2");
        assertNotNull(waitForUnity("SDKLinkUI.OnInfo2("));
        // The second upload post is the one made without a getter.
        assertEquals("", server.postsTo("ranks/uploadUserInfo").get(1).getString("userData"));
    }
}
