/*
 * Runs the login dialog, the Facebook calls of RALVATIX, the game activity's Facebook start and
 * the Analystics stream events on a launched SDKMainActivity. Both Facebook and the SDK report
 * through Android logs, so most checks look for a ShadowLog entry under a tag; startGame turns on
 * Facebook's debug mode and app-event logging so that those lines exist. Screens the SDK starts
 * for a result are answered by hand through the activity shadow, which hands the result to the
 * game activity. Outcomes then come back as LoginResultMsg values to a callback, or as Unity
 * messages checked by their exact text.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.games.gp.sdks.account.RALVATIX;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.login.api.LoginAPI;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.models.LoginStatus;
import com.games.gp.sdks.login.plats.LoginPlat;
import com.games.gp.sdks.login.ui.dialog.LLoginDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Login dialog, Facebook calls of RALVATIX, the game activity's Facebook start, analytics. */
public class LoginJobsTest extends SdkTestBase {
    /**
     * Set in startGame and used by answer to find and answer the screens the SDK starts.
     */
    private SDKMainActivity game;

    @Before
    public void startGame() throws Exception {
        // Facebook's app-event log shows what the SDK hands to Facebook.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first means that entries from earlier tests cannot satisfy logged.
        ShadowLog.clear();
        game = launch();
        // Runs what the launch posted to the main looper before any test step.
        shadowOf(Looper.getMainLooper()).idle();
        // Granted on a device as declared; the SDK may still hold an earlier test's app.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf((Application) FacebookSdk.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Whether the text was logged under the tag, waiting up to 5 s for the SDKs' own threads. */
    private static boolean logged(String tag, String text) throws Exception {
        // Each round idles the main looper, since SDK callbacks may be posted there, then scans
        // every log item. It gives up after 5000 ms, pausing 20 ms between rounds.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals(tag) && item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * Checks once, without waiting, so it only covers what is logged so far. The caller pairs it
     * with a later logged() call for a send made after it.
     */
    private static boolean notLogged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return false;
            }
        }
        return true;
    }


    private void clickInLoginDialog(String text) {
        // The latest dialog must be a showing LLoginDialog. The button with the given text is
        // clicked, then the looper is idled so the click's work runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LLoginDialog);
        assertTrue(dialog.isShowing());
        findButton(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity the SDK started for a result. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        // Pops the next screen started for a result, so each call consumes one. The request is
        // returned so that callers can check its target class or request code.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(game).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void loginDialogFacebookCancelThenGoogleSuccessIsRemembered() throws Exception {
        final List<LoginResultMsg> got = new ArrayList<LoginResultMsg>();
        Action<LoginResultMsg> callback = new Action<LoginResultMsg>() {
            @Override
            public void onResult(LoginResultMsg value) {
                got.add(value);
            }
        };
        LoginAPI.show(callback);
        clickInLoginDialog("Facebook");
        assertEquals("com.facebook.FacebookActivity", answer(Activity.RESULT_CANCELED, null).intent.getComponent().getClassName());
        // A cancel reaches the callback once, naming Facebook and CANCEL, and closes the dialog.
        assertEquals(1, got.size());
        assertEquals(LoginPlat.Facebook, got.get(0).mPlat);
        assertEquals(LoginStatus.CANCEL, got.get(0).status);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A cancel is not kept: the dialog comes again, and a Google account answers it.
        LoginAPI.show(callback);
        clickInLoginDialog("Google");
        Intent data = new Intent();
        // The expiration is an hour ahead in seconds, so the account is not expired when the
        // activity reads it. The request code the Google screen was started with is 9001.
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"p@example.com\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\","
                + "\"obfuscatedIdentifier\":\"o-42\",\"grantedScopes\":[]}"));
        assertEquals(9001, answer(Activity.RESULT_OK, data).requestCode);
        assertEquals(2, got.size());
        assertEquals(LoginPlat.Google, got.get(1).mPlat);
        assertEquals(LoginStatus.SUCCESS, got.get(1).status);
        assertEquals("g-42", got.get(1).platID);

        // After a Google success the dialog is not shown again: the latest dialog is unchanged,
        // and the callback gets the remembered Google id at once.
        Dialog last = ShadowDialog.getLatestDialog();
        LoginAPI.show(callback);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(3, got.size());
        assertEquals(LoginPlat.Google, got.get(2).mPlat);
        assertEquals("g-42", got.get(2).platID);
        assertEquals("g-42", LoginAPI.getLastLoginUserId());
    }

    @Test
    public void gameStartInitialisesFacebookAndReportsActivationAndRegistration() throws Exception {
        // Facebook is already set up by the launch in startGame.
        assertTrue(FacebookSdk.isInitialized());
        // The app is tracked for activation from the game activity on.
        assertTrue(logged("FacebookSDK.com.facebook.appevents.internal.ActivityLifecycleTracker", "onActivityResumed"));
        // A successful registration makes Facebook log its complete-registration event.
        GlobalHelper.getConnectImpl().onRegResult(true);
        assertTrue(logged("FacebookSDK.AppEvents", "fb_mobile_complete_registration"));
    }

    @Test
    public void facebookCallsOfTheGame() throws Exception {
        // Login: the Facebook screen is cancelled; the result comes back through the listener
        // that FacebookShareManager.Init gave the game activity.
        RALVATIX.loginFBWithCallback("FB");
        // The looper runs the login's posted start before the Facebook screen can be answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.facebook.FacebookActivity", answer(Activity.RESULT_CANCELED, null).intent.getComponent().getClassName());
        // The cancel reaches Unity as OnResult with an empty argument.
        assertNotNull(next("FB.OnResult()"));
        // A later login through the login dialog answers the dialog's caller only.
        final List<LoginResultMsg> got = new ArrayList<LoginResultMsg>();
        // A login from the dialog answers only the dialog's callback: no second FB.OnResult
        // arrives.
        LoginAPI.show(got::add);
        clickInLoginDialog("Facebook");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(1, got.size());
        assertNull(unityMessageAfterAWhile("FB.OnResult"));

        // No token: no friends.
        synchronized (UnityPlayer.messages) {
            // Older messages are cleared so that only this call's answer can match.
            UnityPlayer.messages.clear();
        }
        RALVATIX.getFBFriends("Friends");
        assertNotNull(waitForUnity("Friends.OnResult()"));

        // A game request goes through the Facebook dialog; its answer names the request.
        RALVATIX.sendGameRequest("Req", "come and play");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult req = shadowOf(game).getNextStartedActivityForResult();
        // The bundle is wrapped the way a Facebook dialog replies. A reply naming a request gives
        // OnResult(1).
        Bundle results = new Bundle();
        results.putString("request", "r-1");
        shadowOf(game).receiveResult(req.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(req.intent, results, null));
        assertNotNull(waitForUnity("Req.OnResult(1)"));

        // A shared picture needs the Facebook app, which is not installed: the share fails.
        File pic = new File(game.getFilesDir(), "shot.png");
        // A 4x4 PNG is enough for a picture share. The share fails with 0, yet fb_share is still
        // logged.
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        RALVATIX.shareFBWithCallback("Share", false, pic.getPath());
        assertNotNull(waitForUnity("Share.OnResult(0)"));
        assertTrue(logged("UnitySDK", "fb_share"));

        assertFalse(RALVATIX.isInstallFB());

        // A group link sets the flag that onResume reports once.
        RALVATIX.sendJoinGroupPageShow();
        // The group page sends "Show". jumpToFBPage then opens the link and sets isJumpToFBGroup,
        // and onResume logs "Back" and clears the flag, so only one resume reports it.
        assertTrue(logged("UnitySDK", "JoinFBGrop Bundle[{value=Show}]"));
        RALVATIX.jumpToFBPage("https://www.facebook.com/groups/4242");
        assertTrue(SDKMainActivity.isJumpToFBGroup);
        assertEquals(Uri.parse("https://www.facebook.com/groups/4242"),
                shadowOf(game).getNextStartedActivity().getData());
        game.onResume();
        assertTrue(logged("UnitySDK", "JoinFBGrop Bundle[{value=Back}]"));
        assertFalse(SDKMainActivity.isJumpToFBGroup);

        RALVATIX.sendFBValueEvent("level_up", 3);
        // The value event is logged under its event name, and the plain event carries its text as
        // fb_description.
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"level_up\""));
        RALVATIX.sendFBEvent("boss_killed", "b1");
        assertTrue(logged("FacebookSDK.AppEvents", "\"fb_description\":\"b1\""));
    }

    @Test
    public void streamEventsFollowTheFirstGameRule() throws Exception {
        // In the first game an event with a last argument of 1 is logged.
        Analystics.sendStreamEvent("tutorial", "step1", 1);
        assertTrue(logged("UnitySDK", "tutorial Bundle[{value=step1}]"));
        DataCenter.addGameTimes();
        DataCenter.addGameTimes();
        // After two addGameTimes calls, events with 1 as the last argument stop being logged,
        // while the JSON event with 0 still goes. The log is cleared first so step1 cannot match.
        ShadowLog.clear();
        Analystics.sendStreamEvent("tutorial", "step2", 1);
        Analystics.sendStreamEventJson("tutorial_json", "{\"step\":\"3\"}", 1);
        assertTrue(notLogged("UnitySDK", "tutorial"));
        Analystics.sendStreamEventJson("level", "{\"id\":\"7\"}", 0);
        assertTrue(logged("UnitySDK", "level Bundle[{id=7}]"));

        Analystics.sendViewCharges("p1", "shop");
        Analystics.sendCallCharge("p1", "shop");
        Analystics.sendChargeSuccess("p1", "shop");
        // The three charge events are logged in spite of the game count.
        assertTrue(logged("UnitySDK", "view_charges"));
        assertTrue(logged("UnitySDK", "call_charge"));
        assertTrue(logged("UnitySDK", "charge_success"));
    }
}
