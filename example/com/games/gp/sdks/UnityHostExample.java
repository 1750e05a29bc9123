package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.games.gp.sdks.account.ActivityData;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.SDKGetterInf;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start example, not a test: does the Unity game's part and no more. Starts the game-server
 * stand-in, builds the launcher, lets it enter the game activity, calls RALVATIX.initAPI and prints
 * each message the SDK sends to the game. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = server.root();
        Application app = RuntimeEnvironment.getApplication();
        // What Android does at the process start and Robolectric leaves out: the manifest's providers.
        SdkTestBase.startProviders();
        // The player granted storage earlier, so the launcher goes straight in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(ShellMainActivity.class).setup();
        Intent game = null;
        for (int i = 0; i < 500 && game == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            game = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("[host] launcher started: " + (game == null ? "nothing" : game.getAction()));
        if (game == null) {
            return;
        }
        SDKMainActivity act = Robolectric.buildActivity(SDKMainActivity.class, game).setup().get();

        RALVATIX.initAPI(act, false, new SDKGetterInf() {
            @Override
            public String getUserData() {
                return "{\"level\":1}";
            }

            @Override
            public ActivityData GetActivityNeedData() {
                return new ActivityData();
            }

            @Override
            public String GetActivityNeedDataJson() {
                return "{}";
            }
        }, "GameRoot");
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (GameServer.Post post : server.posts) {
            System.out.println("[server] " + post.path);
        }
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                System.out.println("[unity] " + m);
            }
        }
        server.stop();
    }
}
