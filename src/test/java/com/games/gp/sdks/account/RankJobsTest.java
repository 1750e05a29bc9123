/*
 * Exercises RankAPI, ArenaManager, CloudArchiveAPI and LogAPI against the test server. Each answer
 * is read from the UnityPlayer messages through answer(), which also removes the message, so the
 * next call to the same object and method waits for a new one. setUp clears the log switches and
 * the LogBiz singleton, builds SDKMainActivity, and keeps the uid RALVATIX reports. Log sending is
 * gated by Constants.arrLogInit, which is either fetched at init or set directly, and the tests
 * count posts to bigbear/addRechargeLog.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.account.log.LogAPI;
import com.games.gp.sdks.account.log.LogBiz;
import com.games.gp.sdks.account.rank.RankAPI;
import com.games.gp.sdks.cloudArchive.CloudArchiveAPI;
import com.games.gp.sdks.login.biz.LoginHelper;
import com.games.gp.sdks.login.plats.LoginPlat;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Ranks, arena, cloud archive and the game logs against the server stand-in. */
public class RankJobsTest extends SdkTestBase {
    private Activity activity;
    private String uid;

    @Before
    public void setUp() throws Exception {
        Constants.arrLogInit = null;
        Field f = LogBiz.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        // The rank checks compare list entries against this uid.
        uid = RALVATIX.getUid();
    }

    /** Waits for "obj.method(" and returns what the game got. */
    private String answer(String objMethod) throws Exception {
        String msg = waitForUnity(objMethod + "(");
        assertNotNull(objMethod, msg);
        synchronized (UnityPlayer.messages) {
            // Removed under the list's lock so a repeated call, such as two OnSetRank answers,
            // cannot return the first message twice.
            UnityPlayer.messages.remove(msg);
        }
        // For "Cloud.OnBind({...})", strips "Cloud.OnBind(" and the final ")" to leave "{...}".
        return msg.substring(objMethod.length() + 1, msg.length() - 1);
    }

    private JSONObject json(String objMethod) throws Exception {
        return new JSONObject(answer(objMethod));
    }

    @Test
    public void rankApiKeepsArchivesPvpScoresAndRanks() throws Exception {
        // Board t1 starts with u2 at score 50, and u2's archive holds hero 7.
        server.kept.put("pvpRanks", new JSONObject().put("t1", new JSONObject()
                .put("u2", new JSONObject().put("uid", "u2").put("score", 50))));
        server.kept.put("pvpArchives", new JSONObject().put("u2", "{\"hero\":7}"));

        RankAPI.setPvpArchiveT("{\"hero\":3}", "OnSetArchive");
        assertEquals(1, json("SDKLinkUI.OnSetArchive").getInt("status"));
        RankAPI.getPvpArchiveT("t1", "OnGetArchive");
        assertEquals("{\"hero\":3}", json("SDKLinkUI.OnGetArchive").getString("data"));

        // 30 ranks 2nd behind u2's 50; a further 40 makes this user's score 70, which the server
        // reports as rank 1, so the scores add up.
        RankAPI.setPvpRankT("t1", 30f, "OnSetRank");
        assertEquals(2, json("SDKLinkUI.OnSetRank").getJSONObject("data").getInt("rank"));
        RankAPI.setPvpRankT("t1", 40f, "OnSetRank");
        JSONObject mine = json("SDKLinkUI.OnSetRank").getJSONObject("data");
        assertEquals(70.0, mine.getDouble("score"), 0.01);
        assertEquals(1, mine.getInt("rank"));
        // The flag changes which user comes first: false gives this uid, true gives u2.
        RankAPI.getPvpRankT("t1", 1, 2, false, "OnRank");
        assertEquals(uid, json("SDKLinkUI.OnRank").getJSONArray("data").getJSONObject(0).getString("uid"));
        RankAPI.getPvpRankT("t1", 1, 2, true, "OnRank");
        assertEquals("u2", json("SDKLinkUI.OnRank").getJSONArray("data").getJSONObject(0).getString("uid"));

        RankAPI.getPvpRivalT("t1", "u2", "OnRival");
        assertEquals("{\"hero\":7}", json("SDKLinkUI.OnRival").getJSONObject("data").getString("archive"));
        // At score 45 the nearby user returned is u2.
        RankAPI.getPvpNearUsersT("t1", 45f, "OnNear");
        assertEquals("u2", json("SDKLinkUI.OnNear").getJSONArray("data").getJSONObject(0).getString("uid"));

        RankAPI.setRanksT("level", 12f, 3f, "{\"name\":\"me\"}", "", "OnSetRanks");
        assertEquals(1, json("SDKLinkUI.OnSetRanks").getJSONObject("data").getInt("rank"));
        RankAPI.getRanksT("level", 5, "", "OnRanks");
        JSONObject ranks = json("SDKLinkUI.OnRanks").getJSONObject("data");
        assertEquals("{\"name\":\"me\"}", ranks.getJSONArray("list").getJSONObject(0).getString("user_info"));
        // getR100 answers on the object it is given, here Board, with the score 12 set above.
        RankAPI.getR100("level", "Board", "OnR100");
        assertEquals(12.0, json("Board.OnR100").getJSONArray("data").getJSONObject(0).getDouble("score"), 0.01);

        server.kept.put("commonData", new JSONObject().put("signIn", new JSONObject().put("day", 3)));
        RankAPI.getCommonDataT("signIn", "{}", "Common");
        JSONObject common = json("Common.OnResult");
        assertEquals("signIn", common.getString("actionCode"));
        assertEquals(3, common.getJSONObject("data").getInt("day"));
        // "darn" is the one filtered word, so "hello" passes with status 1 and "oh darn it" fails
        // with 0.
        server.kept.put("filterWords", new JSONArray().put("darn"));
        RankAPI.checkCommonFilterT("name", "hello", "Filter");
        assertEquals(1, json("Filter.OnResult").getInt("status"));
        RankAPI.checkCommonFilterT("name", "oh darn it", "Filter");
        assertEquals(0, json("Filter.OnResult").getInt("status"));
        // Index 0 is the first filter post, sent for "hello".
        assertEquals("hello", server.postsTo("commonpvp/filter").get(0).getString("param"));
    }

    @Test
    public void arenaResultIsListedAndNamesTheRival() throws Exception {
        ArenaManager.submitArenaResult("u9", "1", "120", "80", "Arena");
        assertEquals(1, json("Arena.OnResult").getInt("status"));
        ArenaManager.getArenaList("Arena");
        // The listed result keeps the rival and my_score exactly as they were submitted.
        JSONObject first = json("Arena.OnResult").getJSONArray("data").getJSONObject(0);
        assertEquals("u9", first.getString("rival_uid"));
        assertEquals("120", first.getString("my_score"));
        ArenaManager.getArenaRival("Arena");
        assertEquals("u9", json("Arena.OnResult").getJSONObject("data").getString("uid"));
    }

    @Test
    public void cloudArchiveBindsUploadsDownloadsAndReportsStatus() throws Exception {
        // The last login, Google with id g-77, is what bindAccount reports as userId and what the
        // upload post carries.
        LoginHelper.setLastLoginType(activity, LoginPlat.Google, "g-77");
        CloudArchiveAPI.bindAccount("Cloud", "OnBind");
        JSONObject bind = json("Cloud.OnBind");
        assertEquals("1", bind.getString("status"));
        assertEquals("g-77", bind.getString("userId"));

        File save = new File(activity.getFilesDir(), "save.txt");
        FileUtil.writeFile(save, "coins=42");
        CloudArchiveAPI.upload(3, save.getAbsolutePath(), "Cloud", "OnUpload");
        assertEquals(1, json("Cloud.OnUpload").getInt("status"));
        CloudArchiveAPI.getStatus(1, "Cloud", "OnStatus");
        JSONObject status = json("Cloud.OnStatus").getJSONObject("data");
        assertEquals(1, status.getInt("has_archive"));
        // downloaded stays 0 until notifyDownloadResult is called after a download.
        assertEquals(0, status.getInt("downloaded"));

        CloudArchiveAPI.download("Cloud", "OnDownload");
        JSONObject down = json("Cloud.OnDownload");
        assertEquals("lt", down.getString("key"));
        // The download answer gives a file path, not the content; the file at that path holds the
        // uploaded text.
        assertFalse(down.getJSONObject("data").has("content"));
        assertEquals("coins=42", FileUtil.readFile(new File(down.getString("path"))));
        CloudArchiveAPI.notifyDownloadResult("Cloud", "OnNotify");
        assertEquals(1, json("Cloud.OnNotify").getInt("status"));
        CloudArchiveAPI.getStatus(1, "Cloud", "OnStatus");
        assertEquals(1, json("Cloud.OnStatus").getJSONObject("data").getInt("downloaded"));
        assertEquals("g-77", server.postsTo("cloudArchive/upload").get(0).getString("userId"));

        SharedPreferences source = activity.getSharedPreferences("old", 0);
        source.edit().putInt("level", 5).commit();
        // Copies preferences "old" into "new" with values turned into strings, so int 5 is read
        // back as "5".
        assertTrue(CloudArchiveAPI.rewriteArchive("old", "new"));
        assertEquals("5", activity.getSharedPreferences("new", 0).getString("level", ""));
        assertEquals("", CloudArchiveAPI.getGameArchivePath());
        assertTrue(new JSONObject(CloudArchiveAPI.getGameArchivePathWithSDK()).getString("game_archive")
                .endsWith(activity.getPackageName() + ".v2.playerprefs.xml"));
    }

    private List<JSONObject> logsPosted() {
        return server.postsTo("bigbear/addRechargeLog");
    }

    @Test
    public void logsGoOutOnlyWhereTheSwitchesFetchedAtLoginAllow() throws Exception {
        // With these switches, log types 1, 3 and 8 are posted and type 2 is held back, as the
        // checks below expect.
        server.kept.put("logInit", new JSONArray("[1,0,1,0,0,0,0,1]"));
        RALVATIX.initAPI(activity, true, null, "Game");
        long wait = System.currentTimeMillis() + 10000;
        // Polls until the switches fetched during init have been stored, for at most ten seconds.
        while (Constants.arrLogInit == null && System.currentTimeMillis() < wait) {
            Thread.sleep(20);
        }

        // initLogT must come before the setters for that type; the next test shows a setter
        // without it throws.
        LogAPI.initLogT(1);
        LogAPI.setDeathScore(10);
        LogAPI.setDeathHeroId("h1");
        LogAPI.sendLogT(1, "OnDeathLog");
        answer("SDKLinkUI.OnDeathLog");
        JSONObject death = new JSONObject(logsPosted().get(0).getString("data"));
        assertEquals(1, death.getInt("logType"));
        assertEquals(10, death.getInt("score"));
        assertEquals("h1", death.getString("heroId"));

        LogAPI.initLogT(2);
        LogAPI.setConsumeItemId(5);
        // No callback name, so there is no answer to wait for.
        LogAPI.sendLogT(2, "");
        LogAPI.initLogT(3);
        LogAPI.setChargeMoney(1.5f);
        LogAPI.sendLogT(3, "OnChargeLog");
        answer("SDKLinkUI.OnChargeLog");
        LogAPI.initLogT(8);
        LogAPI.setPageFrom("shop");
        LogAPI.sendLogT(8, "OnPageLog");
        answer("SDKLinkUI.OnPageLog");
        // sendPageLogT posts its JSON as the data field unchanged.
        LogAPI.sendPageLogT(8, "{\"page\":\"bag\"}", "");
        long end = System.currentTimeMillis() + 5000;
        while (logsPosted().size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<JSONObject> posted = logsPosted();
        // Four posts: the death, charge and page logs plus the page log sent directly, with no
        // type 2 log among them.
        assertEquals(4, posted.size());
        for (JSONObject p : posted) {
            assertFalse(p.getString("data").contains("\"logType\":2"));
        }
        // Index 1 is the charge log, so it carries money 1.5; index 2 is the page log from "shop".
        assertEquals(1.5, new JSONObject(posted.get(1).getString("data")).getDouble("money"), 0.01);
        assertEquals("shop", new JSONObject(posted.get(2).getString("data")).getString("from"));
        assertEquals("{\"page\":\"bag\"}", posted.get(3).getString("data"));
    }

    @Test
    public void setterBeforeInitThrowsAndUnknownTypeSendsNothing() throws Exception {
        // All switches are on, so no post below is held back by a switch.
        Constants.arrLogInit = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        try {
            LogAPI.setDeathScore(1);
            fail("setter before initLogT");
        } catch (NullPointerException expected) {
        }
        // Neither a send with no initLogT nor type 5 may produce a post.
        LogAPI.sendLogT(1, "OnLog");
        LogAPI.initLogT(5);
        LogAPI.sendLogT(5, "OnLog");
        Thread.sleep(300);
        assertEquals(0, logsPosted().size());
    }

    /** Sends a death log while the log server is down, so LogCache keeps it. */
    private void failOneLog(int score) throws Exception {
        // Nothing listens on port 1, so the post fails and the log is kept for a later retry; the
        // sleep lets that failure happen.
        URLConfig.LOG_SERVER_ROOT = "http://127.0.0.1:1/";
        LogAPI.initLogT(1);
        LogAPI.setDeathScore(score);
        LogAPI.sendLogT(1, "");
        Thread.sleep(1000);
        // Restored so the retries below reach the test server.
        URLConfig.LOG_SERVER_ROOT = server.root();
    }

    /** Waits for the posts; the main looper runs only when asked (exitGame's own exit waits on it). */
    private void waitForLogs(int count, boolean idle) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (logsPosted().size() < count && System.currentTimeMillis() < end) {
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
        assertEquals(count, logsPosted().size());
    }

    @Test
    public void failedLogsArePostedAgainOnHomeKeyAndExitGame() throws Exception {
        Constants.arrLogInit = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        failOneLog(1);
        // A close-system-dialogs broadcast with reason homekey makes the SDK send the kept log
        // again.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitForLogs(1, true);
        failOneLog(2);
        forbidExit();
        try {
            // exitGame also resends the kept log; the finally block removes the security manager
            // so later tests run without one.
            RALVATIX.exitGame();
            waitForLogs(2, false);
        } finally {
            System.setSecurityManager(null);
        }
        // The second post is the resend of the second failed log, with score 2.
        assertEquals(2, new JSONObject(logsPosted().get(1).getString("data")).getInt("score"));
    }
}
