/*
 * Exercises several SDK modules using Robolectric's shadows and the local server that SdkTestBase
 * starts. It covers locally queued notifications from alarm to shown notification, the
 * notification test screen's buttons, the periodic heartbeat post, the share demo's config check,
 * the exit promotion dialog and how it rotates across runs, and the shell promotion data kept in
 * preferences. Each test builds its own state on top of the base class's reset, then drives the
 * code through its public entry points. Results are collected by idling the main looper or by
 * polling with short sleeps, since some work finishes on other threads. Where a singleton or
 * counter is reset by reflection, it simulates a fresh process, so the order of those steps
 * matters.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.exit.ExitDialog;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.shell.ShellManager;
import com.lv.supermaket.localnotification.LocalNotification;
import com.lv.supermaket.localnotification.NotificationService;
import com.lv.supermaket.localnotification.TestActivity;
import com.obtalor.sdk.heart.HeartManager;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local notifications, test screen, heartbeat, WeChat demo, exit promotion, shell. */
public class ModulesJobsTest extends SdkTestBase {
    /**
     * The test application and a plain activity; setUp replaces both before every test.
     */
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalHelper.setCurrentActivity(activity);
        GlobalHelper.setUserImpl(new com.games.gp.sdks.account.UserImpl());
    }

    /**
     * The shadow is fetched on every call, so each assertion sees alarms scheduled or cancelled
     * since the last read.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Ids still pending, kept in the package-named preferences under localNotifID; null if the key
     * was never written.
     */
    private Set<String> queuedIds() {
        return app.getSharedPreferences(app.getPackageName(), 0).getStringSet("localNotifID", null);
    }

    @Test
    public void queuedNotificationFiresThroughReceiverAndServiceAndCancelAllClearsTheRest() throws Exception {
        // Fire time in Unix seconds, one minute ahead; the alarm must be set to this times 1000,
        // e.g. if now/1000 is 1000 then fire is 1060 and the alarm 1060000 ms.
        long fire = System.currentTimeMillis() / 1000 + 60;
        LocalNotification._QueueLocalNotification(activity, "{id:'42',alertTitle:'Crops',alertBody:'Ready',"
                + "ticker:'Farm',alertLaunchImage:'ic_launcher',firedateunixts:" + fire + "}");
        // Taken just before the second queue call, so the ten-minute default can be checked to
        // within five seconds of now + 600000 ms.
        long now = System.currentTimeMillis();
        LocalNotification._QueueLocalNotification(activity, "{id:'43',alertTitle:'Later'}");
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms().getScheduledAlarms();
        assertEquals(2, list.size());
        // The shadow's order of alarms is not relied on: the earlier trigger time picks the
        // one-minute alarm and the other is the default one.
        ShadowAlarmManager.ScheduledAlarm first = list.get(0).triggerAtTime < list.get(1).triggerAtTime ? list.get(0) : list.get(1);
        ShadowAlarmManager.ScheduledAlarm later = first == list.get(0) ? list.get(1) : list.get(0);
        assertEquals(fire * 1000, first.triggerAtTime);
        // Without firedateunixts the ten-minute default applies.
        assertTrue(Math.abs(later.triggerAtTime - (now + 600 * 1000)) < 5000);

        // Firing delivers the alarm's broadcast; idling the main looper lets the receiver run and
        // ask for the notification service, which the shadow records instead of running.
        alarms().fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is fed to a built service by hand; the shown notification's id 42
        // matches the queued id '42'.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("Crops", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Farm", n.tickerText.toString());
        // The launch image name must resolve to a drawable of this app; the non-zero check stops
        // both sides passing as 0 when the lookup finds nothing.
        assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()), n.icon);
        assertTrue(n.icon != 0);
        // Showing notification 42 removed its id, leaving only the still-pending 43.
        assertEquals(1, queuedIds().size());
        assertTrue(queuedIds().contains("43"));

        // Cancelling all must remove every alarm and leave an empty id set rather than a missing
        // one, since isEmpty would fail on null.
        LocalNotification._CancelAllLocalNotifications(activity);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertTrue(queuedIds().isEmpty());

        // With no stored ids at all, a firing notification still shows.
        app.getSharedPreferences(app.getPackageName(), 0).edit().remove("localNotifID").commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Start id 2 redelivers the same intent; with the ids gone and earlier notifications
        // cleared, 42 must be shown again.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 2);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42));
        // After a restart the counter's ids skip those still pending: both alarms stay.
        setStatic(LocalNotification.class, "notificationID", 1);
        LocalNotification._QueueLocalNotification(activity, "{alertTitle:'One'}");
        setStatic(LocalNotification.class, "notificationID", 1); // a new process
        LocalNotification._QueueLocalNotification(activity, "{alertTitle:'Two'}");
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    /**
     * Button one must schedule exactly one alarm, after now and at most 4 s ahead; button two must
     * cancel it.
     */
    @Test
    public void testActivityQueueAndCancelButtons() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        long now = System.currentTimeMillis();
        screen.findViewById(com.letang.farm.R.id.button1).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms().getScheduledAlarms();
        assertEquals(1, list.size());
        assertTrue(list.get(0).triggerAtTime > now && list.get(0).triggerAtTime <= now + 4000);
        screen.findViewById(com.letang.farm.R.id.button2).performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /**
     * The heartbeat is pointed at the server's log/heart path and started with interval argument
     * 1; one post is expected per simulated minute, and none after stop.
     */
    @Test
    public void heartbeatPostsPlayTimesEachPeriodUntilStopped() throws Exception {
        LogUrlConfig.URL_HEART = server.root() + "log/heart";
        HeartManager.startHeart(app, 1);
        // Moving the looper clock 61 s runs the play-time ticker; the post is sent off the main
        // thread, so the loop below polls for up to five real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        long end = System.currentTimeMillis() + 5000;
        while (server.postsTo("log/heart").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<JSONObject> beats = server.postsTo("log/heart");
        assertEquals(1, beats.size());
        // Seconds of play today, this run, and running time.
        assertEquals(60, beats.get(0).getLong("ct"));
        assertEquals(60, beats.get(0).getLong("dt"));
        assertEquals(60, beats.get(0).getLong("tt"));

        // Another 61 simulated seconds plus a short real wait must leave the count at one, showing
        // the periodic task is gone.
        HeartManager.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        assertEquals(1, server.postsTo("log/heart").size());
    }

    /**
     * With empty app, game and channel ids, the demo's share click must stop at its config check:
     * a toast, nothing started, and appId left empty.
     */
    @Test
    public void wxDemoShareEndsAtConfigCheck() {
        com.obtalor.wxsdk.Global.appId = "";
        com.obtalor.wxsdk.Global.gameId = "";
        com.obtalor.wxsdk.Global.channelId = "";
        Activity demo = Robolectric.buildActivity(com.obtalor.wxsdk.MainActivity.class).setup().get();
        // Idling the main looper runs any work the click posted before the toast is read.
        demo.findViewById(com.ralvatix.test.R.id.preview_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信分享配置文件错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", com.obtalor.wxsdk.Global.appId); // no LT_WX_APPKEY: read again next share
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    /**
     * Initialises the exit-push singleton for the current activity, then polls for up to ten
     * seconds until it has at least count items and, when count is positive, can show the exit
     * dialog. On timeout it still returns the manager, so the caller's assertions fail. With count
     * 0 only non-null data is needed.
     */
    private ExitPushManager loadExitItems(int count) throws Exception {
        ExitPushManager.getInstance().Initialize(activity);
        long end = System.currentTimeMillis() + 10000;
        ExitPushManager m = ExitPushManager.getInstance();
        while (System.currentTimeMillis() < end
                && (m.getData() == null || m.getData().items.size() < count || (count > 0 && !m.canShowExit()))) {
            Thread.sleep(20);
        }
        return m;
    }

    @Test
    public void exitGameShowsChosenItemAndNextRunPicksNextItem() throws Exception {
        // launch() goes through the launcher into the game activity, so the exit module starts as
        // in a real run.
        activity = launch();
        // Two items keyed by id: 5 links to a package name and 7 to a web address, each with an
        // image the local server serves.
        JSONObject images = new JSONObject()
                .put("5", new JSONObject().put("link", "com.promo.five").put("img", server.root() + "img/red.png"))
                .put("7", new JSONObject().put("link", "https://promo.example/seven").put("img", server.root() + "img/green.png"));
        // server.kept holds what the local server answers with for the exit items.
        server.kept.put("exitData", new JSONObject().put("images", images));
        ExitPushManager m = loadExitItems(2);
        assertTrue(m.canShowExit());
        // With no earlier pick, the first item is id 5; the request to the issue path carries
        // adversion 12.
        assertEquals(5, m.getCurPushItem().id);
        assertEquals("12", server.postsTo("apporder/gmgADIssue3").get(0).getString("adversion"));

        RALVATIX.exitGame();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof ExitDialog);
        ImageView image = findImage(dlg.getWindow().getDecorView());
        assertNotNull(image);
        image.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.promo.five", open.getDataString());
        assertEquals("com.android.vending", open.getPackage());

        // The next run goes on to the next item, the one after it wraps round.
        setStatic(ExitPushManager.class, "_instance", null);
        assertEquals(7, loadExitItems(2).getCurPushItem().id);
        ExitPushManager.getInstance().setLastPushItemId(7);
        setStatic(ExitPushManager.class, "_instance", null);
        assertEquals(5, loadExitItems(2).getCurPushItem().id);
    }

    /**
     * Depth-first search of the view tree for the first ImageView; returns null if there is none.
     */
    private static ImageView findImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void exitGameWithoutItemsEndsTheProcess() throws Exception {
        activity = launch();
        // The game activity asks for its exit items a second after it starts; the server has none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polling until the issue path has received the request means canShowExit is read after
        // the empty answer could have arrived.
        ExitPushManager m = ExitPushManager.getInstance();
        long end = System.currentTimeMillis() + 5000;
        while (server.postsTo("apporder/gmgADIssue3").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(m.canShowExit());
        // With no items, exitGame should end the process; forbidExit turns System.exit into
        // ExitCalled, which may arrive wrapped, so the whole cause chain is searched.
        forbidExit();
        boolean exited = false;
        try {
            RALVATIX.exitGame();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            for (Throwable c = t; c != null; c = c.getCause()) {
                exited |= c instanceof ExitCalled;
            }
        } finally {
            // Removed in finally, so a failed assertion does not leave System.exit blocked for
            // later code.
            System.setSecurityManager(null);
        }
        assertTrue(exited);
    }

    /**
     * Shell data stored in preferences: cd 5, one big entry, and two small entries, one with an
     * empty image address.
     */
    private void storeShellData() throws Exception {
        JSONObject data = new JSONObject().put("cd", 5)
                .put("big_images", new JSONObject().put("com.promo.big", server.root() + "img/green.png"))
                .put("small_images", new JSONObject().put("com.promo.small", server.root() + "img/blue.png")
                        .put("com.promo.nopic", ""));
        DataCenter.SetStringToSp("shellData", new JSONObject().put("data", data).toString());
    }

    @Test
    public void shellDataWithBigAndSmallImages() throws Exception {
        storeShellData();
        // Parsing succeeds here because com.promo.small is not installed; cd is saved as
        // autoCloseTime.
        assertTrue(ShellManager.checkShellData(activity));
        assertEquals(5, DataCenter.GetIntFromSp("autoCloseTime", 0));
        // Only entries with an image become shells: two small entries are stored but only one
        // small shell comes back.
        assertEquals(1, ShellManager.GetAllBigShells(activity).size());
        assertEquals("com.promo.big", ShellManager.GetAllBigShells(activity).get(0).getPgName());
        assertEquals(1, ShellManager.GetAllSmallShells(activity).size());
        assertEquals("com.promo.small", ShellManager.GetAllSmallShells(activity).get(0).getPgName());
        // Every parsed entry counts as in the shell, also one without a picture.
        assertTrue(ShellManager.isPackageInShell("com.promo.nopic"));
        assertFalse(ShellManager.isPackageInShell("com.other.game"));
    }

    /**
     * Installing the only small-image game leaves no small shell, so checkShellData fails even
     * though a big shell remains.
     */
    @Test
    public void shellNeedsASmallImageOfAGameNotInstalled() throws Exception {
        storeShellData();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.promo.small";
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertFalse(ShellManager.checkShellData(activity));
        assertEquals(0, ShellManager.GetAllSmallShells(activity).size());
    }
}
