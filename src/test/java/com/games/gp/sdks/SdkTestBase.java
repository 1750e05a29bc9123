package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.games.gp.sdks.aab.AabResControler;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the game-server stand-in, points the SDK at it, and waits for what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test; both URLConfig classes and the log root point at it.
        server = GameServer.start();
        URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = server.root();
        // Locked because SDK background threads append to this list.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // Cleared before the providers start, so they initialise against fresh statics.
        resetStatics();
        startProviders();
        // Storage is mounted, as on a device: files go to Robolectric's folder for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts;
     * Robolectric leaves them until first use.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /**
     * Statics an earlier test leaves behind, many bound to its own Application (each test gets a
     * new one): the current activity and host objects, the logged-in user, the exit items, the
     * preferences, the asset-pack manager and play core's cached component behind it, the
     * heartbeat, and remote config and Facebook as a new process has them (not yet started).
     */
    private static void resetStatics() throws Exception {
        GlobalHelper.setCurrentActivity(null);
        GlobalHelper.setUserImpl(null);
        GlobalHelper.setConnectImpl(null);
        com.games.gp.sdks.account.Global.curAccount = null;
        com.games.gp.sdks.account.Global.regTime = 0;
        setStatic(com.games.gp.sdks.account.UserBiz.class, "Instance", null);
        setStatic(com.games.gp.sdks.exit.ExitPushManager.class, "_instance", null);
        setStatic(DataCenter.class, "adSpf", null);
        setStatic(Class.forName("com.games.gp.sdks.applog.Saver"), "sp", null);
        setStatic(AabResControler.class, "manager", null);
        setStatic(Class.forName("com.google.android.play.core.assetpacks.db"), "a", null);
        setStatic(GPHttp.class, "isIsRemoteConfigComplete", false);
        setStatic(GPHttp.class, "isRemoteConfigGetter", false);
        setStatic(FirebaseRemoteConfigManager.class, "mFirebaseRemoteConfig", null);
        // A fresh latch of count 1: waiters block until the first fetch result counts it down.
        setStatic(FirebaseRemoteConfigManager.class, "mRemoteConfigLatch", new CountDownLatch(1));
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        FirebaseRemoteConfig.serverValues.clear();
        setStatic(FirebaseInstanceId.class, "zzar", null);
        setStatic(FacebookSdk.class, "sdkInitialized", false);
        setStatic(FacebookSdk.class, "sdkFullyInitialized", false);
        setStatic(FacebookSdk.class, "applicationId", null);
        setStatic(ActivityLifecycleTracker.class, "tracking", new AtomicBoolean(false));
        // A heartbeat an earlier test started (its ticker stays registered) and the play-time ticker.
        com.obtalor.sdk.heart.HeartManager.stop();
        setStatic(com.obtalor.sdk.heart.HeartManager.class, "application", null);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "mHandler", null);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "gameTimeOnce", 0L);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "runningTime", 0L);
    }

    /** The button with this text in the view tree, or null. */
    protected static Button findButton(View view, String text) {
        // Exact, case-sensitive match on the button text.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Works on private statics; Field.set on a static final field throws IllegalAccessException.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The manifest's FirebaseInitProvider sets up each test's Application; none is left to the next. */
    @After
    public void stopServer() {
        server.stop();
        // Removes a security manager that forbidExit left behind when a test failed before
        // removing it.
        System.setSecurityManager(null);
        // Lets the next test's provider set up a default FirebaseApp again.
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts the game as Android does: the launcher (storage granted on an earlier run) enters the game activity. */
    protected static SDKMainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With storage already granted, the launcher goes straight on to the game.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlobalHelper.setCurrentActivity(null); // a new start: no game activity yet
        Robolectric.buildActivity(ShellMainActivity.class).setup();
        final Intent[] game = new Intent[1];
        // Other started activities are skipped until the game action appears, for at most 10 s.
        if (!until(() -> (game[0] = shadowOf(app).getNextStartedActivity()) != null
                && "com.games.gp.gameAct".equals(game[0].getAction()))) {
            throw new AssertionError("the launcher did not enter the game");
        }
        SDKMainActivity act = Robolectric.buildActivity(SDKMainActivity.class, game[0]).setup().get();
        // The launcher's remote-config fetch answers on the main thread.
        until(() -> ((CountDownLatch) getStatic(FirebaseRemoteConfigManager.class, "mRemoteConfigLatch")).getCount() == 0);
        return act;
    }

    /** Thrown instead of ending the JVM when the code calls System.exit. */
    public static class ExitCalled extends SecurityException {
    }

    /** Makes System.exit throw ExitCalled on the calling thread instead of ending the test JVM. */
    protected static void forbidExit() {
        // Every other permission check passes; only exit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static boolean until(Callable<Boolean> cond) throws Exception {
        // 10 s of real time; sleeps 20 ms between checks so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for a Unity message containing the text and takes it out of the list. */
    protected String next(String text) throws Exception {
        String m = waitForUnity(text);
        synchronized (UnityPlayer.messages) {
            // Removes only the first equal message.
            UnityPlayer.messages.remove(m);
        }
        return m;
    }

    /** Runs the main looper, waits half a second and again; returns a Unity message with the text, or null. */
    protected String unityMessageAfterAWhile(String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Half a second of real time for background threads to post.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.contains(text)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until a Unity message containing the text arrives; returns it or null. */
    protected String waitForUnity(String text) throws Exception {
        // Returns null after 10 s rather than failing; a caller's assertEquals then reports the
        // null.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    if (m.contains(text)) {
                        return m;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
