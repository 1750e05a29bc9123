/*
 * Tests the mail features reached through RALVATIX. Each test seeds three mails in server.kept.
 * The stored read, reward and delete state lives in the mail_file shared preferences, which the
 * tests write and read directly. fetchList clears the Unity messages, asks for the list, and
 * parses the JSON array out of the MailBox.OnResult message, so each call sees only the latest
 * answer. setUp clears the MailBiz singleton so each test builds a new one against a freshly built
 * SDKMainActivity.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The mail list, unread count, delete, dialog and timed refresh. */
public class MailJobsTest extends SdkTestBase {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reflection reaches the private static field; setting it to null makes the next MailBiz
        // use build a fresh instance.
        Field f = MailBiz.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SDKCallbacks.mCallback = null;
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        // Only mail 2 carries a reward, which the dialog test claims.
        server.kept.put("mails", new JSONArray()
                .put(mail(1, "Welcome", ""))
                .put(mail(2, "Gift", "{\"gold\":100}"))
                .put(mail(3, "Old news", "")));
    }

    private static JSONObject mail(int id, String title, String reward) throws Exception {
        // The content is the title plus "!", so every mail differs in content as well as id.
        return new JSONObject().put("id", id).put("title", title).put("content", title + "!").put("reward", reward);
    }

    private SharedPreferences mailFile() {
        return activity.getSharedPreferences("mail_file", 0);
    }

    /** Asks for the list through RALVATIX and returns the array the game gets. */
    private JSONArray fetchList() throws Exception {
        // Cleared under the list's lock because SDK threads add to it; otherwise an older OnResult
        // could be returned.
        synchronized (com.unity3d.player.UnityPlayer.messages) {
            com.unity3d.player.UnityPlayer.messages.clear();
        }
        RALVATIX.getAllMailListT("MailBox");
        String msg = waitForUnity("MailBox.OnResult(");
        assertNotNull(msg);
        // Cuts off the "MailBox.OnResult(" prefix and the closing ")" to leave the array text.
        return new JSONArray(msg.substring("MailBox.OnResult(".length(), msg.length() - 1));
    }

    @Test
    public void listMergesStoredStateLeavesDeletedOutAndCountsUnread() throws Exception {
        // Stored state marks mail 1 read and rewarded, and mail 3 deleted.
        JSONObject stored = mail(1, "Welcome", "").put("isRead", 1).put("isReward", 1);
        mailFile().edit().putString("mail", new JSONArray().put(stored).toString())
                .putString("delete_mail_id", "[{\"id\":3}]").commit();

        // Three server mails minus deleted mail 3 leave 2; the test expects mail 2 first with
        // fresh state, then mail 1 with its stored isRead 1, so only mail 2 counts as unread.
        JSONArray list = fetchList();

        assertEquals(2, list.length());
        assertEquals(2, list.getJSONObject(0).getInt("id"));
        assertEquals(0, list.getJSONObject(0).getInt("isRead"));
        assertEquals("{\"gold\":100}", list.getJSONObject(0).getString("reward"));
        assertEquals(1, list.getJSONObject(1).getInt("id"));
        assertEquals(1, list.getJSONObject(1).getInt("isRead"));
        assertEquals(1, RALVATIX.getNeverReadMailNum());
    }

    @Test
    public void deletedMailsAnswerTheGameAndStayOutOfTheNextList() throws Exception {
        // The list is fetched first so the mails are known before one is deleted.
        fetchList();
        RALVATIX.delMails("[{\"id\":2}]", "MailBox", "OnDelete");
        String msg = waitForUnity("MailBox.OnDelete(");
        assertNotNull(msg);
        // Status 1 in the OnDelete answer is the success the game is told.
        assertEquals(1, new JSONObject(msg.substring("MailBox.OnDelete(".length(), msg.length() - 1)).getInt("status"));

        JSONArray list = fetchList();
        for (int i = 0; i < list.length(); i++) {
            assertTrue(list.getJSONObject(i).getInt("id") != 2);
        }
    }

    @Test
    public void dialogOpensMailGivesRewardOnceAndTellsTheCallbackOnClose() throws Exception {
        // Naming the object "Game" gives the reward a target for Game.giveUserReward.
        RALVATIX.initAPI(activity, true, null, "Game");
        fetchList();
        final AtomicReference<Boolean> closed = new AtomicReference<>();
        RALVATIX.showMailDialog(new Action<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                closed.set(value);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        MailDialog dialog = (MailDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(Res.id.listview);
        // Nothing is deleted in this test, so the dialog lists all three mails.
        assertEquals(3, list.getAdapter().getCount());
        // Mail 2's position is found by id rather than assumed.
        int gift = -1;
        for (int i = 0; i < 3; i++) {
            if (((Mail) list.getAdapter().getItem(i)).id == 2) {
                gift = i;
            }
        }
        // Clicking the row opens that mail; its Get button then claims the reward.
        list.performItemClick(list, gift, gift);
        Button get = findButton(dialog.getWindow().getDecorView(), "Get");
        get.performClick();
        assertNotNull(waitForUnity("Game.giveUserReward({\"gold\":100})"));
        // Once the reward is claimed, the Get button gives way to Close, so it cannot be claimed
        // twice.
        assertNotNull(findButton(dialog.getWindow().getDecorView(), "Close"));
        assertEquals(null, findButton(dialog.getWindow().getDecorView(), "Get"));

        // Only mail 2 is stored as both read and rewarded; the others keep 0.
        JSONArray stored = new JSONArray(mailFile().getString("mail", ""));
        for (int i = 0; i < stored.length(); i++) {
            JSONObject m = stored.getJSONObject(i);
            assertEquals(m.getInt("id") == 2 ? 1 : 0, m.getInt("isReward"));
            assertEquals(m.getInt("id") == 2 ? 1 : 0, m.getInt("isRead"));
        }
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog reports TRUE to the Action given to showMailDialog.
        assertEquals(Boolean.TRUE, closed.get());
    }


    @Test
    public void timedRefreshStartedByInitFetchesEveryTenMinutes() throws Exception {
        // A snapshot of the loopers taken before doInit, so the new thread named "mail" can be
        // told apart from older ones.
        Collection<Looper> before = ShadowLooper.getAllLoopers();
        GlobalHelper.getUserImpl().doInit(null);
        Looper mail = null;
        while (mail == null) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("mail".equals(looper.getThread().getName()) && !before.contains(looper)) {
                    mail = looper;
                }
            }
        }
        // After the pending work and ten minutes on that looper's clock, exactly one fetch has
        // been posted and its three mails stored; ten more minutes give a second fetch.
        shadowOf(mail).idle();
        shadowOf(mail).idleFor(Duration.ofMinutes(10));
        assertEquals(1, server.postsTo("game/getMailList").size());
        assertEquals(3, new JSONArray(mailFile().getString("mail", "[]")).length());
        shadowOf(mail).idleFor(Duration.ofMinutes(10));
        assertEquals(2, server.postsTo("game/getMailList").size());
    }
}
