package com.games.gp.sdks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.account.ActivityData;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.account.SDKGetterInf;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example, not a test: does the Unity game's part and no more. Starts the game-server
 * stand-in, builds the launcher, lets it enter the game activity, calls RALVATIX.initAPI and prints
 * each message the SDK sends to the game. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Both URLConfig classes are set because the SDK and the account module each read their
        // own root, and the log posts go to the same server.
        GameServer server = GameServer.start();
        URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.SERVER_ROOT = server.root();
        com.games.gp.sdks.account.URLConfig.LOG_SERVER_ROOT = server.root();
        // What Android does at the process start and Robolectric leaves out: the manifest's providers.
        SdkTestBase.startProviders();
        // The player granted storage earlier, so the launcher goes straight in to the game activity.
        SDKMainActivity act = SdkTestBase.launch();
        System.out.println("[host] launcher started: " + act.getIntent().getAction());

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
        // Runs the main looper for about three seconds (150 rounds of 20 ms), so posted work runs
        // and background requests have time to answer.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (GameServer.Post post : server.posts) {
            System.out.println("[server] " + post.path);
        }
        // The list is read under its own lock, since work started above may still be adding to it.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                System.out.println("[unity] " + m);
            }
        }
        server.stop();
    }
}
