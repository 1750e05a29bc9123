/*
 * Drives the SDK through Robolectric: the launcher's storage prompt and hand-off to the game
 * activity, the game activity's setup, lifecycle logs and result fan-out, the app-event log with
 * its switches and on-disk cache, pay-log sessions, and the UI, device and data calls of RALVATIX.
 * Outcomes are read from what the test server received (server.postsTo) or was told to answer
 * (server.kept), from Unity messages, and from files the SDK writes under the activity's files
 * directory. setUp resets statics in IDCreator, PlatManager, AppLog and ShellMainActivity so that
 * one test's leftovers do not carry into the next. Tests that need failed posts point a server
 * root at an unreachable local port and restore it afterwards.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.UserImpl;
import com.games.gp.sdks.account.log.LogAPI;
import com.games.gp.sdks.applog.AppLog;
import com.games.gp.sdks.applog.GameEventsSwichManager;
import com.games.gp.sdks.events.LEventsManager;
import com.games.gp.sdks.events.OnActivityResultListener;
import com.games.gp.sdks.share.OnResultListener;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.games.gp.sdks.ui.ComplaintDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launcher, game activity, app events, pay log and the core RALVATIX calls. */
public class CoreJobsTest extends SdkTestBase {
    /**
     * Set by plainActivity. Tests that call it use this activity for file paths and permission
     * shadows.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each reset undoes a static that an earlier test may have changed: the last log id, the
        // chosen platform, AppLog's retry count and sending flag, and the launcher instance.
        setStatic(Class.forName("com.games.gp.sdks.applog.IDCreator"), "lastId", -1L);
        setStatic(PlatManager.class, "mPlat", null);
        ((AtomicInteger) getStatic(AppLog.class, "retryTime")).set(0);
        ((AtomicBoolean) getStatic(AppLog.class, "isSending")).set(false);
        ShellMainActivity.instance = null;
    }

    /**
     * Builds a bare Activity through its whole lifecycle and registers it as the SDK's current
     * activity, for tests that need a context but none of the SDK's own activities.
     */
    private Activity plainActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalHelper.setCurrentActivity(activity);
        return activity;
    }

    /** The app-log cache (type 5) as the SDK keeps it: one entry per log id. */
    private static String appLogCache() {
        // The backslash is a literal character in the name, not a separator, so on a Unix-like
        // host this is one file named "_logs\5.log" directly in the files directory. It must match
        // the name the SDK writes, and the cache test below writes to the same name.
        File f = new File(GlobalHelper.getmCurrentActivity().getFilesDir(), "_logs\\5.log");
        return FileUtil.readFile(f);
    }

    @Test
    public void launcherChecksHostAsksForStorageAndEntersGame() throws Exception {
        // Building the launcher runs its onCreate, which must leave CrashHandler as the default
        // uncaught-exception handler and show the permission dialog.
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // unityplayer.SkipPermissionsDialog is set and storage is not granted: the SDK asks first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Request Permission", shadowOf(ask).getTitle().toString());
        // The positive button makes the activity request storage. Robolectric records this both as
        // the last requested permission and as a started REQUEST_PERMISSIONS intent, and
        // getNextStartedActivity pops that intent so that the later wait only sees the game
        // intent.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(shell).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(shell).getNextStartedActivity().getAction());
        // The player refuses for good (no rationale left): the game is entered all the same, and
        // the SDK does not ask again on later launches.
        shell.onRequestPermissionsResult(PermissionUtils.CODE_EXTERNAL_STORAGE, asked, new int[]{-1, -1});
        // The default "true" is passed, so the check only passes if the launcher really stored
        // "false" after the refusal.
        assertEquals("false", DataCenter.GetStringFromSp("showTipFlag", "true"));

        // Entering the game is not immediate, so the check polls until a started intent appears
        // and only then pops it.
        assertTrue(until(() -> shadowOf(shell).peekNextStartedActivity() != null));
        Intent game = shadowOf(shell).getNextStartedActivity();
        assertEquals("com.games.gp.gameAct", game.getAction());
        assertTrue(shell.isFinishing());
        // The node check went to the test server, and SERVER_ROOT still points there afterwards.
        assertFalse(server.postsTo("game/nodeCheck").isEmpty());
        assertEquals(server.root(), URLConfig.SERVER_ROOT);
        // The _startup event goes to the fixed log host, which no run reaches: it lands in the cache.
        assertTrue(until(() -> appLogCache().contains("_startup")));
    }

    @Test
    public void gameActivityInstallsDefaultsReportsAndFansOutResults() throws Exception {
        // The intent carries the same action the launcher sends, so the game activity starts as it
        // would after a real launch.
        ActivityController<SDKMainActivity> c = Robolectric.buildActivity(SDKMainActivity.class,
                new Intent("com.games.gp.gameAct")).setup();
        SDKMainActivity game = c.get();
        assertTrue(GlobalHelper.getUserImpl() instanceof UserImpl);
        assertNotNull(GlobalHelper.getConnectImpl());
        // Advancing the main looper by 1.1 s runs the steps posted with a delay up to that time.
        // Without it the first-enter time would still be empty when checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse("".equals(DataCenter.GetStringFromSp("__sdk_first_enter_game_time__", "")));

        // A pause and resume cycle must leave both the -60 and -70 entries in the app-log cache,
        // since the log host is never reached.
        c.pause().resume();
        assertTrue(until(() -> appLogCache().contains("-60") && appLogCache().contains("-70")));

        // Request code 3 with a denied read-storage result gives two Unity messages: the refusal,
        // and a map per permission where the grant result -1 is reported as -2.
        game.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertNotNull(waitForUnity("SDKLinkUI.RefuseStoragePermission()"));
        assertNotNull(waitForUnity("SDKLinkUI.onRequestPermissionsResult({\"android.permission.READ_EXTERNAL_STORAGE\":-2})"));

        // Both kinds of listener write into got. One result that leaves exactly two entries proves
        // that the duplicate add was dropped (otherwise there would be three), and that
        // LEventsManager listeners get the same request code.
        final List<Object> got = new ArrayList<Object>();
        OnResultListener l = (ok, data) -> got.add(data);
        game.addActivityResultListener(l);
        game.addActivityResultListener(l); // a second add of the same listener is ignored
        OnActivityResultListener e = (a, req, res, data) -> got.add(req);
        LEventsManager.addOnActivityResultListener(e);
        game.onActivityResult(77, Activity.RESULT_OK, new Intent("x"));
        // Removed right away so that results in later tests never reach a listener bound to this
        // test's list.
        LEventsManager.rmOnActivityResultListener(e);
        assertEquals(2, got.size());
        assertEquals(77, ((ActivityResultData) got.get(0)).requestCode);
        assertEquals(77, got.get(1));

        // A game log whose post fails stays in LogCache; the home key flushes it.
        String live = com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT;
        // Nothing listens on port 1 of localhost, so the log post fails and the entry stays in
        // LogCache.
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = "http://127.0.0.1:1/";
        // Set before initLogT and put back to null at the end, so other tests still see it unset.
        Constants.arrLogInit = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        LogAPI.initLogT(1);
        LogAPI.setDeathScore(321);
        LogAPI.sendLog(1);
        // Gives the failing post time to finish before the real root comes back. Restoring it too
        // early could let the first post succeed and skip the cache path being tested.
        Thread.sleep(500);
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = live;
        String path = com.games.gp.sdks.account.URLConfig.URL_ADD_RECHARGE_LOG;
        // The home-key broadcast is sent again on each poll, so a flush that has nothing yet to
        // send is simply retried until the cached log reaches the recharge-log path.
        assertTrue(until(() -> {
            game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            return !server.postsTo(path).isEmpty();
        }));
        // The death score 321 in "data" ties the flushed post to the log built above.
        assertTrue(server.postsTo(path).get(0).getString("data").contains("321"));
        Constants.arrLogInit = null;
    }

    @Test
    public void appEventsFollowTheirSwitchesAndFailedSendsWaitInTheCache() throws Exception {
        plainActivity();
        // The log host is unreachable, so the event lands in the cache. Its data is kept there as
        // a JSON string inside the entry, which is why the quotes show up escaped.
        AppLog.reportSDKEvents("guide", "{\"id\":-1}");
        assertTrue(until(() -> appLogCache().contains("{\\\"id\\\":-1}")));

        // Game events go only when the server switched them on (case-insensitive).
        AppLog.reportGameLog("Level_Done", "a");
        // Only "level_up" is switched on. "Level_Done" was sent before that and is dropped, while
        // "LEVEL_UP" matches despite its case.
        GameEventsSwichManager.setEventSwitchs(new JSONArray("[\"level_up\"]"));
        AppLog.reportGameLog("LEVEL_UP", "b");
        assertTrue(until(() -> appLogCache().contains("LEVEL_UP")));
        assertFalse(appLogCache().contains("Level_Done"));
        // SDK events switched off by the packs list are not sent at all.
        DataCenter.SetIntToSp("sys_events_send", 0);
        // With sys_events_send at 0 the event is never written. The switch goes back to 1 at once
        // so the rest of this test still sends.
        AppLog.reportSDKEvents("off_event", "");
        DataCenter.SetIntToSp("sys_events_send", 1);

        // flushLog resends the cache; entries older than a day are dropped, half an hour old ones kept.
        JSONObject cache = new JSONObject(appLogCache());
        // localTime is in seconds. now - 90000 is 25 hours old, past the one-day limit of 86400 s,
        // so it must be dropped. now - 1800 is half an hour old and is kept.
        long now = System.currentTimeMillis() / 1000;
        cache.put("999", new JSONObject().put("logId", 999).put("logType", 5).put("event", "stale")
                .put("localTime", now - 90000));
        cache.put("998", new JSONObject().put("logId", 998).put("logType", 5).put("event", "recent")
                .put("localTime", now - 1800));
        // Keys are log ids as strings, matching the cache's one entry per log id. initLog then
        // reloads this file and resends it.
        FileUtil.writeFile(new File(activity.getFilesDir(), "_logs\\5.log"), cache.toString());
        AppLog.initLog(activity);
        assertTrue(until(() -> !appLogCache().contains("stale") && appLogCache().contains("LEVEL_UP")
                && appLogCache().contains("recent")));
        assertFalse(appLogCache().contains("off_event"));

        AppLog.installTracking();
        // The test only needs retryTimes to have reached at least one, since more attempts may
        // have run by the time it is read.
        assertTrue(until(() -> DataCenter.GetIntFromSp("retryTimes", 0) >= 1));
    }

    @Test
    public void payLogSessionsAreFlushedAndRemovedWhenTheServerTakesThem() throws Exception {
        plainActivity();
        File tmp = new File(activity.getFilesDir(), "tmp.log");
        File pay = new File(activity.getFilesDir(), "pay.log");
        // While the session is open it lives in tmp.log. The status, check and errors are appended
        // to it, and the two errors are later sent joined as "a#b".
        PayLogManager.startSession(activity, 7, "gem_pack", "4.99", "gp");
        PayLogManager.addRetStatus(0, "ok");
        PayLogManager.startCheck();
        PayLogManager.endCheck(false, "refused");
        PayLogManager.addError("a");
        PayLogManager.addError("b");
        assertTrue(FileUtil.readFile(tmp).contains("gem_pack"));
        // endSession removes tmp.log and posts the session. pay.log reads "[]" once the server has
        // taken it.
        PayLogManager.endSession();
        assertFalse(tmp.exists());
        assertTrue(until(() -> !server.postsTo("log/sdkPaylog").isEmpty()
                && "[]".equals(FileUtil.readFile(pay))));
        JSONObject sent = new JSONObject(server.postsTo("log/sdkPaylog").get(0).getString("pay_data"));
        assertEquals("4.99", sent.getString("price"));
        assertEquals("a#b", sent.getString("err"));
        assertEquals("0", sent.getString("cr"));

        // An unfinished session with the server down stays in pay.log (flag 1) for the next flush.
        String live = URLConfig.SERVER_ROOT;
        // With the server down, flush cannot post the unfinished session, so it stays in pay.log
        // marked with flag 1. The extra sleep shows it is not removed after a late failed attempt
        // either.
        URLConfig.SERVER_ROOT = "http://127.0.0.1:1/";
        PayLogManager.startSession(activity, 8, "coins", "0.99", "gp");
        PayLogManager.flush();
        assertTrue(until(() -> FileUtil.readFile(pay).contains("\"flag\":1")));
        Thread.sleep(300);
        assertTrue(FileUtil.readFile(pay).contains("coins"));
        URLConfig.SERVER_ROOT = live;
        // With the root back, the same flush sends the session. It is the second pay-log post,
        // after the first session's.
        PayLogManager.flush();
        assertTrue(until(() -> "[]".equals(FileUtil.readFile(pay))));
        assertEquals("coins", new JSONObject(server.postsTo("log/sdkPaylog").get(1).getString("pay_data")).getString("product"));
    }

    @Test
    public void ralvatixToastsDialogsAndTexts() throws Exception {
        plainActivity();
        // A toast is shown only after the main looper idles.
        RALVATIX.showToastT("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // showTestToast shows nothing until the tester package is installed: the latest toast
        // stays "hello" until then.
        RALVATIX.showTestToast("tester only");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        PackageInfo tester = new PackageInfo();
        tester.packageName = "com.obtalor.log.test";
        shadowOf(activity.getPackageManager()).installPackage(tester);
        RALVATIX.showTestToast("tester only");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tester only", ShadowToast.getTextOfLatestToast());

        // showDialog posts its dialog to the main looper, so it only exists after idling.
        RALVATIX.showDialog("queued");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("queued", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The tips dialog is read without idling, so it is already showing when the call returns.
        // Its positive button closes it.
        RALVATIX.showTipsDialog("tip");
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tips.isShowing());

        RALVATIX.showActivityDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog complaint = ShadowDialog.getLatestDialog();
        assertTrue(complaint instanceof ComplaintDialog && complaint.isShowing());
        // The content view's first child is the dialog's layout root, and that root's first child
        // is the panel.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) complaint.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(root.getChildAt(0).getBackground()); // the panel art, a plain placeholder
        // Each show of the complaint dialog counts in _complaint_times, so one show gives 1.
        assertEquals(1, DataCenter.GetIntFromSp("_complaint_times", 0));

        assertEquals("Tap the screen to play. Each round gives coins to buy items in the shop.\n", RALVATIX.gethelpstr());
        assertEquals("Game SDK, version 1.\n", RALVATIX.getaboutstr());
    }

    @Test
    public void ralvatixDeviceCallsDataAndBasicParams() throws Exception {
        plainActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The listener file needs write-storage granted first. Two calls still leave one line, so
        // the package is not added twice.
        RALVATIX.addMemListener();
        RALVATIX.addMemListener();
        String listeners = FileUtil.readFile(new File(Environment.getExternalStorageDirectory(), ".joym/listeners.txt"));
        assertEquals(1, listeners.split("\n").length);
        assertTrue(listeners.contains("|" + activity.getPackageName() + "|"));

        RALVATIX.requestPermission(Manifest.permission.CAMERA);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        // The SIM's "fr" comes back upper-cased.
        assertEquals("FR", RALVATIX.getCountryCode());

        // The kept data is keyed by game, then scheme: g1 with s2 answers hp 5, and g2 with s2
        // answers hp 9.
        server.kept.put("dataConfig", new JSONObject("{\"g1\":{\"s2\":{\"hp\":5}},\"g2\":{\"s2\":{\"hp\":9}}}"));
        // Keys given to setBasicParams are added to each data post next to scheme_id.
        RALVATIX.setBasicParams("{\"ab_group\":\"B\"}");
        RALVATIX.fetchGameDyamicData("g1", "s2", "DataObj", "OnData");
        assertNotNull(waitForUnity("DataObj.OnData({\"status\":1,\"data\":{\"hp\":5}})"));
        JSONObject post = server.postsTo("gamedataconfig/get").get(0);
        assertEquals("s2", post.getString("scheme_id"));
        assertEquals("B", post.getString("ab_group"));
        RALVATIX.fetchGameDyamicData("g2", "s2", "DataObj", "OnData");
        assertNotNull(waitForUnity("DataObj.OnData({\"status\":1,\"data\":{\"hp\":9}})"));
        // A bad JSON text drops only the extra keys; the common ones are still sent.
        RALVATIX.setBasicParams("{ab_group:");
        RALVATIX.fetchGameDyamicData("g1", "s3", "DataObj", "OnData");
        assertNotNull(waitForUnity("DataObj.OnData({\"status\":0})"));
        post = server.postsTo("gamedataconfig/get").get(2);
        assertFalse(post.has("ab_group"));
        assertTrue(post.has("language"));

        // The exit happens while the looper idles and must surface as ExitCalled. The finally
        // clears the security manager whatever the outcome, so later tests can run normally.
        forbidExit();
        RALVATIX.exitGame();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit item, so the game should end");
        } catch (ExitCalled expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }
}
