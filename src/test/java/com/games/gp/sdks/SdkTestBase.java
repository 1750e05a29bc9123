package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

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
