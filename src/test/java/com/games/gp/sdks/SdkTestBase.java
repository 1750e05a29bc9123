package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.aab.AabResControler;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game-server stand-in, points the SDK at it, and waits for what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = server.root();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        resetStatics();
    }

    /**
     * Statics an earlier test leaves behind, many bound to its own Application (each test gets a
     * new one): the current activity and host objects, the logged-in user, the exit items, the
     * preferences, the asset-pack manager and play core's cached component behind it, the
     * heartbeat. GPHttp's remote-config state is set as the launcher leaves it once its fetch has
     * ended (no values here).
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
        GPHttp.setRemoteConfigComplete(false);
        // A heartbeat an earlier test started (its ticker stays registered) and the play-time ticker.
        com.obtalor.sdk.heart.HeartManager.stop();
        setStatic(com.obtalor.sdk.heart.HeartManager.class, "application", null);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "mHandler", null);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "gameTimeOnce", 0L);
        setStatic(com.obtalor.sdk.heart.GameTimeChecker.class, "runningTime", 0L);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void stopServer() {
        server.stop();
        System.setSecurityManager(null);
    }

    /** Thrown instead of ending the JVM when the code calls System.exit. */
    public static class ExitCalled extends SecurityException {
    }

    /** Makes System.exit throw ExitCalled on the calling thread instead of ending the test JVM. */
    protected static void forbidExit() {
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
            UnityPlayer.messages.remove(m);
        }
        return m;
    }

    /** Runs the main looper, waits half a second and again; returns a Unity message with the text, or null. */
    protected String unityMessageAfterAWhile(String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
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
