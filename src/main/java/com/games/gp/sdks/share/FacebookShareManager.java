/*
 * Wraps the Facebook SDK for the game. Init starts the SDK, keeps the host activity, creates the
 * single CallbackManager and returns a listener that passes activity results into it. Login, share
 * and sendGameRequest register a FacebookCallback on that manager and open their screen on the UI
 * thread, so they answer only after the host hands the matching activity result to the listener.
 * getUser and GetFirends run Graph requests asynchronously. The event methods build a new
 * AppEventsLogger on each call and skip quietly while the SDK is not started.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks._Callback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook login, friends, share, game requests and app events through the Facebook SDK. Init
 * must run first (SDKMainActivity.onCreate); every call checks FacebookSdk.isInitialized() as the
 * SDK itself would, and answers a failure when the SDK could not start.
 */
public class FacebookShareManager {
    /**
     * Host activity from Init. Login, the dialogs and sendAppActivatedEvent use it, so Init has to
     * run first.
     */
    private static Activity mActivity;
    /**
     * Shared by every login and dialog callback. It stays null until an Init succeeds, and isReady
     * checks for that.
     */
    private static CallbackManager callbackManager;

    /** The Facebook user handed to the login callback; toString() is the JSON sent to Unity. */
    public static class FBUser {
        /**
         * Both fields stay empty when the Graph response lacks them, because getUser reads them
         * with optString.
         */
        public String id = "";
        public String name = "";

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            // If filling fails, the error is printed and the fields added so far are still
            // returned.
            try {
                json.put("id", id);
                json.put("name", name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Starts the SDK and returns the listener that hands activity results to it, or null when the
     * SDK could not start (no app id).
     */
    public static OnResultListener Init(Activity activity) {
        mActivity = activity;
        try {
            // The check keeps a repeated Init, for example from a new activity, from starting the
            // SDK again.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
        } catch (Exception e) {
            Logger.e("Facebook sdkInitialize failed: " + e.getMessage());
            // Returning here on a first Init leaves callbackManager null, so isReady fails and
            // every later call answers a failure.
            return null;
        }
        // Each Init makes a new manager. The listener reads the static field when a result
        // arrives, so even an older listener forwards to the newest manager. Callbacks registered
        // on a replaced manager get nothing further.
        callbackManager = CallbackManager.Factory.create();
        return new OnResultListener() {
            @Override
            public void OnResult(boolean success, Object data) {
                // The host must pass an ActivityResultData; any other type throws
                // ClassCastException.
                ActivityResultData result = (ActivityResultData) data;
                callbackManager.onActivityResult(result.requestCode, result.resultCode, result.intent);
            }
        };
    }

    private static boolean isReady() {
        // Both conditions must hold: the SDK flag alone does not show that Init ran, and login and
        // the dialogs need callbackManager.
        if (!FacebookSdk.isInitialized() || callbackManager == null) {
            Logger.e("Facebook SDK is not initialized");
            return false;
        }
        return true;
    }

    /**
     * Answers the current user when a valid token exists, otherwise logs in first; a cancel, an
     * error or a failed user request answers null.
     */
    public static void Login(final _Callback callback) {
        if (!isReady()) {
            callback.OnResult(null);
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A cached token that has not expired skips the login screen and goes straight to the me
        // request.
        if (token != null && !token.isExpired()) {
            getUser(token, callback);
            return;
        }
        // The callback is registered before the login screen opens, so the result reaches this
        // caller.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Each answer takes this callback off, so a later login through another screen
            // does not answer this caller again.
            @Override
            public void onSuccess(LoginResult loginResult) {
                LoginManager.getInstance().unregisterCallback(callbackManager);
                getUser(loginResult.getAccessToken(), callback);
            }

            @Override
            public void onCancel() {
                LoginManager.getInstance().unregisterCallback(callbackManager);
                Logger.e("Facebook login cancel");
                callback.OnResult(null);
            }

            @Override
            public void onError(FacebookException error) {
                LoginManager.getInstance().unregisterCallback(callbackManager);
                Logger.e("Facebook login error " + error.getMessage());
                callback.OnResult(null);
            }
        });
        // Login starts on the UI thread with mActivity, so its result comes back through that
        // activity and the Init listener.
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // user_friends is requested here so that GetFirends can later read friends with
                // the same token.
                LoginManager.getInstance().logInWithReadPermissions(mActivity,
                        Arrays.asList("public_profile", "user_friends"));
            }
        });
    }

    /**
     * Asks the Graph API only for the token user's id and name. It answers an FBUser, or null when
     * the response has no object; the answer comes later from the request callback, not during
     * this call.
     */
    private static void getUser(AccessToken token, final _Callback callback) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    Logger.e("Facebook me request failed: " + response.getError());
                    callback.OnResult(null);
                    return;
                }
                FBUser user = new FBUser();
                user.id = object.optString("id");
                user.name = object.optString("name");
                callback.OnResult(user);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends the friends who also play (a JSON array) to objectname's OnResult, or "" without a
     * valid token or on failure.
     */
    public static void GetFirends(final String objectname) {
        // isReady runs first so the token is never read before the SDK starts. A missing or
        // expired token answers "" at once.
        AccessToken token = isReady() ? AccessToken.getCurrentAccessToken() : null;
        if (token == null || token.isExpired()) {
            UnityHelper.UnitySendMessage(objectname, "OnResult", "");
            return;
        }
        GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                // A failed request gives a null array and is sent as "", the same as the no-token
                // case, so the game must treat "" as a failure.
                UnityHelper.UnitySendMessage(objectname, "OnResult", objects == null ? "" : objects.toString());
            }
        }).executeAsync();
    }

    /** Shares the picture at filepath through the share dialog. */
    public static void share(String filepath, final OnShareResult callback) {
        if (!isReady()) {
            callback.OnFailed("Facebook SDK is not initialized");
            return;
        }
        // The file is decoded on the calling thread before the switch to the UI thread. A missing
        // or unreadable file fails at once.
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        if (bitmap == null) {
            callback.OnFailed("no picture at " + filepath);
            return;
        }
        final SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
                .build();
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog dialog = new ShareDialog(mActivity);
                // The callback is registered on the shared manager before show, so the share
                // result arrives through the Init listener.
                dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        callback.OnSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        callback.OnFailed("cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.OnFailed(error.getMessage());
                    }
                });
                // When the dialog cannot show this content, the caller gets a failure and nothing
                // opens.
                if (!dialog.canShow(content)) {
                    callback.OnFailed("share dialog can not show");
                    return;
                }
                dialog.show(content);
            }
        });
    }

    /** Sends a game request with the message through the game request dialog. */
    public static void sendGameRequest(String requestMessage, final OnShareResult callback) {
        if (!isReady()) {
            callback.OnFailed("Facebook SDK is not initialized");
            return;
        }
        final GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(requestMessage)
                .build();
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                GameRequestDialog dialog = new GameRequestDialog(mActivity);
                // Registered on the shared manager, so the request id or failure arrives through
                // the Init listener.
                dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        callback.OnSuccess(result.getRequestId());
                    }

                    @Override
                    public void onCancel() {
                        callback.OnFailed("cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.OnFailed(error.getMessage());
                    }
                });
                dialog.show(content);
            }
        });
    }

    /** Opens the Facebook page or group link. */
    public static void jumpToFBPage(String url) {
        // Passes the parsed link, the current activity and an empty string to Utils.startIntent.
        // No SDK check is made here.
        Utils.startIntent(GlobalHelper.getmCurrentActivity(), Uri.parse(url), "");
    }

    /**
     * Returns a new logger bound to the SDK's application context for each call. A null result
     * stops the event methods before they log anything.
     */
    private static AppEventsLogger getLogger() {
        if (!FacebookSdk.isInitialized()) {
            Logger.e("Facebook SDK is not initialized");
            return null;
        }
        return AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
    }

    public static void sendEvent(String eventName, String data) {
        AppEventsLogger logger = getLogger();
        if (logger == null) {
            return;
        }
        Bundle params = new Bundle();
        // Null or empty data adds no description, so the event carries an empty bundle.
        if (!TextUtils.isEmpty(data)) {
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, data);
        }
        logger.logEvent(eventName, params);
    }

    public static void sendFBValueEvent(String eventName, double value) {
        AppEventsLogger logger = getLogger();
        if (logger == null) {
            return;
        }
        logger.logEvent(eventName, value);
    }

    public static void sendAppActivatedEvent() {
        // mActivity is checked as well, because activateApp needs its Application. This method
        // does not go through getLogger.
        if (!FacebookSdk.isInitialized() || mActivity == null) {
            Logger.e("Facebook SDK is not initialized");
            return;
        }
        AppEventsLogger.activateApp(mActivity.getApplication());
    }

    public static void sendCompletedRegistrationEvent() {
        AppEventsLogger logger = getLogger();
        if (logger == null) {
            return;
        }
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public static void logPurchaseEvent(float price) {
        AppEventsLogger logger = getLogger();
        if (logger == null) {
            return;
        }
        // BigDecimal.valueOf takes a double, so the float is widened first; 0.99f becomes
        // 0.9900000095367432. The currency is always USD.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
    }

    public static void logSubscribeEvent(String orderId, float price) {
        AppEventsLogger logger = getLogger();
        if (logger == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        // The price goes in as the value to sum, while the order id and USD currency go in the
        // bundle.
        logger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, price, params);
    }
}
