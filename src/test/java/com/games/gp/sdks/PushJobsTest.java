/*
 * Tests Firebase push delivery, pushes scheduled through the server, remote configuration applied
 * from the launcher, asset-pack progress and the review flow. They run on Robolectric, against the
 * base class's local server, with Unity calls collected in UnityPlayer.messages. Helpers build
 * Firebase messages from key/value pairs, plant a token where Firebase Instance ID reads it, and
 * search Robolectric's captured log for text the code writes. Uploads and fetches finish on other
 * threads and post their answers to the main looper, so tests wait with until or waitForUnity.
 * Remote config values are supplied through FirebaseRemoteConfig.serverValues, which the base
 * class clears before each test.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.games.gp.sdks.aab.AabResControler;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.fcm.FCMTokenManager;
import com.games.gp.sdks.fcm.MyFirebaseMessagingService;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** FCM, pushes at a time, remote config from the launcher, asset packs, Play reviews. */
public class PushJobsTest extends SdkTestBase {
    /**
     * A plain activity built fresh per test; some tests register it as current, others replace it.
     */
    private Activity activity;

    /**
     * Reflective access to a possibly private static field; used to read FCMTokenManager's
     * isUploading flag between uploads.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the log means logged() only sees lines written during this test.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The token Google Play services issued, where Firebase Instance ID keeps it. */
    private void tokenIssued(String token) throws Exception {
        // The marker file and the JSON entry with token, appVersion and timestamp together form
        // the stored token the code reads back; the push test expects it as tok-9.
        new File(ContextCompat.getNoBackupFilesDir(activity), "com.google.android.gms.appid-no-backup").createNewFile();
        activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|1234567890|*", new JSONObject().put("token", token)
                        .put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString())
                .commit();
    }

    /**
     * Linear scan of every captured log line for the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alternating keys and values go into the bundle; an odd count throws on the missing last
     * value.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(b);
    }

    @Test
    public void fcmNotificationOpensReceiverAndTokenUploadsOncePerRefresh() throws Exception {
        GlobalHelper.setCurrentActivity(activity);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // No gcm.n. keys, so this is data only and no notification may appear.
        service.onMessageReceived(message("title", "data only", "reward", "gem"));
        assertEquals(0, shadowOf(nm).size());

        // The shown title comes from the data title, not gcm.n.title, while the text comes from
        // gcm.n.body.
        service.onMessageReceived(message("gcm.n.title", "Hello", "gcm.n.body", "Come back",
                "title", "Gift waiting", "reward", "gem"));
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gift waiting", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is read from the PendingIntent's shadow and must target
        // NotifactionReceiver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifactionReceiver.class.getName(), tap.getComponent().getClassName());

        // Opening the receiver with that intent must log the data sent to the game as JSON, start
        // the launcher activity and finish.
        NotifactionReceiver receiver = Robolectric.buildActivity(NotifactionReceiver.class, tap).setup().get();
        assertTrue(logged("Send to Game:"));
        assertTrue(logged("\"reward\":\"gem\""));
        assertEquals(ShellMainActivity.class.getName(),
                shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(receiver.isFinishing());

        // A token that comes before the player has an id goes up once the player is registered;
        // a later one goes up at once.
        tokenIssued("tok-1");
        // This token arrives before initAPI registers the player. The until below also waits for
        // isUploading to clear, so the next token is not sent while the first is still in flight.
        service.onNewToken("tok-1");
        RALVATIX.initAPI(Robolectric.buildActivity(SDKMainActivity.class).setup().get(), true, null, "Game");
        assertTrue(until(() -> server.postsTo("push/fcmUploadToken").size() == 1
                && !(Boolean) field(FCMTokenManager.class, "isUploading").get(null)));
        JSONObject up = server.postsTo("push/fcmUploadToken").get(0);
        assertEquals("tok-1", up.getString("token"));
        // The upload carries the device's default time-zone id.
        assertEquals(TimeZone.getDefault().getID(), up.getString("timezone"));
        // Now that the player is registered, the next token goes up at once and the server keeps
        // the latest.
        service.onNewToken("tok-2");
        assertTrue(until(() -> server.postsTo("push/fcmUploadToken").size() == 2));
        assertEquals("tok-2", server.kept.get("fcmToken"));
        // A refresh handed no context takes the current activity's.
        assertTrue(until(() -> !(Boolean) field(FCMTokenManager.class, "isUploading").get(null)));
        // A null context here must still reach the server.
        FCMTokenManager.sendRegistrationToServer(null, "tok-3");
        assertTrue(until(() -> "tok-3".equals(server.kept.get("fcmToken"))));
    }

    @Test
    public void pushAtTimePostsWithTheTokenAndDeletes() throws Exception {
        GlobalHelper.setCurrentActivity(activity);
        tokenIssued("tok-9");

        // An unparsable time must post nothing and leave BadObj without a message.
        RALVATIX.sendPushAtTime("Energy", "Your energy is full", "nonsense", "BadObj");
        RALVATIX.sendPushAtTime("Energy", "Your energy is full", "2030-01-02 03:04:05", "PushObj");
        // Success reaches the named object's OnResult with status 1 and the id the server
        // assigned.
        assertEquals("PushObj.OnResult({\"status\":1,\"id\":\"1\"})", waitForUnity("PushObj.OnResult"));
        JSONObject push = server.postsTo("push/addFcm").get(0);
        assertEquals("tok-9", push.getString("token"));
        assertEquals("Energy", push.getString("title"));
        assertEquals("Your energy is full", push.getString("content"));
        // The local time string is expected to reach the server in Asia/Shanghai time: it is
        // parsed in the default zone and formatted in that zone, e.g. with a UTC default, 03:04:05
        // becomes 11:04:05.
        SimpleDateFormat bj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bj.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(bj.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 03:04:05")),
                push.getString("send_time"));
        // The bad time sent nothing.
        assertEquals(1, server.postsTo("push/addFcm").size());
        assertTrue(UnityPlayer.messages.toString().indexOf("BadObj") < 0);

        // Deleting posts the ids to rmFcm and reports the count removed.
        RALVATIX.delPush("1", "DelObj");
        assertEquals("DelObj.OnResult({\"status\":1,\"removed\":1})", waitForUnity("DelObj.OnResult"));
        assertEquals("1", server.postsTo("push/rmFcm").get(0).getString("ids"));
    }

    @Test
    public void remoteConfigFetchedFromTheLauncherIsApplied() throws Exception {
        // Each value is applied differently: loadTypeV2 and sys_events go to preferences,
        // checkUpdate brings up the update dialog, and lt_bidding_ads is the ad config used at the
        // end.
        String[] remote = {"loadTypeV2", "2", "sys_events", "1", "heartRate", "30", "checkUpdate", "1_999",
                "greeting", "hello", "vip", "true", "ratio", "0.5", "lt_bidding_ads", "[{\"plat\":\"admob\"}]"};
        FirebaseRemoteConfig.serverValues.clear();
        for (int i = 0; i < remote.length; i += 2) {
            FirebaseRemoteConfig.serverValues.put(remote[i], remote[i + 1]);
        }
        // Starting the launcher starts the fetch; sys_events is stored under sys_events_send once
        // the answer is applied.
        ShellMainActivity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        assertTrue(until(() -> DataCenter.GetIntFromSp("loadTypeV2", -1) == 2));
        assertEquals(1, DataCenter.GetIntFromSp("sys_events_send", -1));
        assertEquals(2, FirebaseRemoteConfigManager.getLoadType());

        // A newer version than this build's: the update dialog offers the store page.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Update".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText())));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing Update must open this app's store page and count the visit in _goto_gp_times.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStorePageOpened(shell);
        assertEquals(1, DataCenter.GetIntFromSp("_goto_gp_times", 0));

        // Waiters on remote config go on, and remote values win over a server answer without one.
        assertEquals("hello", FirebaseRemoteConfigManager.waitRemoteConfig("greeting", ""));
        assertEquals("hello", GPHttp.postString(URLConfig.SERVER_ROOT + "cfg/greeting", "data", null));

        // Each getter returns the remote value when the key exists and the given default
        // otherwise, for strings, booleans, longs and doubles.
        assertEquals("hello", RALVATIX.getRemoteStringParam("greeting", "none"));
        assertEquals("none", RALVATIX.getRemoteStringParam("missing", "none"));
        assertTrue(RALVATIX.getRemoteBooleanParam("vip", false));
        assertTrue(RALVATIX.getRemoteBooleanParam("missing", true));
        assertEquals(30L, RALVATIX.getRemoteLongParam("heartRate", 0));
        assertEquals(7L, RALVATIX.getRemoteLongParam("missing", 7));
        assertEquals(0.5, RALVATIX.getRemoteDoubleParam("ratio", 0), 0.0);
        assertEquals(1.5, RALVATIX.getRemoteDoubleParam("missing", 1.5), 0.0);

        // With no answer from the server, the ad config comes from remote config.
        URLConfig.SERVER_ROOT = "http://127.0.0.1:1/";
        AdAPIV2.getAdConfig("CfgObj", "FromRemote");
        assertEquals("CfgObj.FromRemote([{\"plat\":\"admob\"}])", waitForUnity("CfgObj.FromRemote"));
    }

    @Test
    public void remoteConfigReleasesWaitersWhenTheActivityStopsBeforeTheFetchAnswers() throws Exception {
        FirebaseRemoteConfig.serverValues.put("loadTypeV2", "1");
        ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class).setup();
        GlobalHelper.setCurrentActivity(launcher.get());
        FirebaseRemoteConfigManager.initModule();
        launcher.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 0 means callers of waitRemoteConfig no longer block.
        assertEquals(0, ((CountDownLatch) getStatic(FirebaseRemoteConfigManager.class, "mRemoteConfigLatch")).getCount());
        assertEquals(1, DataCenter.GetIntFromSp("loadTypeV2", -1));
    }

    /**
     * Skips started activities until one targets the Play Store package, then checks that it
     * points at this app's own package.
     */
    private static void assertStorePageOpened(Activity from) {
        Intent store = shadowOf(from).getNextStartedActivity();
        while (store != null && !"com.android.vending".equals(store.getPackage())) {
            store = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(store);
        assertEquals("market://details?id=" + from.getPackageName(), store.getDataString());
    }

    @Test
    public void assetPackStatesReachTheGameObject() throws Exception {
        GlobalHelper.setCurrentActivity(activity);
        // States go to Packs.OnPackState, and the game only hears them between onResume and
        // onPause, as the end of this test checks.
        AabResControler.init("Packs", "OnPackState");
        AabResControler.onResume();
        AabResControler.downloadAssets("level2");

        // The Play Store reports the download's progress by broadcast.
        Bundle state = new Bundle();
        ArrayList<String> names = new ArrayList<String>();
        names.add("level2");
        state.putStringArrayList("pack_names", names);
        state.putInt("session_id", 1);
        // Status 2 with 512 of 2048 bytes gives the progress text 0.2500, to four decimals.
        state.putInt("status:level2", 2);
        state.putLong("bytes_downloaded:level2", 512);
        state.putLong("total_bytes_to_download:level2", 2048);
        activity.sendBroadcast(new Intent("com.google.android.play.core.assetpacks.receiver.ACTION_SESSION_UPDATE")
                .putExtra("com.google.android.play.core.assetpacks.receiver.EXTRA_SESSION_STATE", state));
        assertEquals("Packs.OnPackState({\"packName\":\"level2\",\"code\":2,\"msg\":\"0.2500\"})",
                waitForUnity("level2"));

        // Not downloaded: no location.
        assertEquals("", AabResControler.getAssetsPath("level2", "maps/a.bin"));
        // Paused, the game hears of no state.
        AabResControler.onPause();
        // Messages are cleared first, so the lookup below can only find one sent after pausing.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        activity.sendBroadcast(new Intent("com.google.android.play.core.assetpacks.receiver.ACTION_SESSION_UPDATE")
                .putExtra("com.google.android.play.core.assetpacks.receiver.EXTRA_SESSION_STATE", state));
        assertNull(unityMessageAfterAWhile("level2"));
    }

    @Test
    public void playReviewStopsWithoutTheStore() throws Exception {
        // With no user or connect implementation, initAPI on the game activity asks for the review
        // flow; with no store present, jumpToGP then logs that the manager or review info is
        // missing.
        GlobalHelper.setUserImpl(null);
        GlobalHelper.setConnectImpl(null);
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        RALVATIX.initAPI(activity, true, null, "Game");
        // The review flow is requested from the Play Store, which is not here: no review info
        // comes, and jumpToGP shows nothing.
        assertTrue(until(() -> logged("ReviewService : requestInAppReview")));
        RALVATIX.jumpToGP();
        assertTrue(logged("reviewManager == null || reviewInfo == null"));
    }
}
