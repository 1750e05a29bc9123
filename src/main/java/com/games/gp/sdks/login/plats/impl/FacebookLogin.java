/*
 * Signs the user in with Facebook and reports the result as a LoginResultMsg tagged Facebook. The
 * constructor registers one result callback with the shared LoginManager. doLogin stores the
 * caller's callback, subscribes to activity results and starts the login, and onActivityResult
 * hands the returned data to the CallbackManager, which fires that callback. Each outcome goes
 * through onLoginResult, which builds the message, notifies the caller and unsubscribes.
 */
package com.games.gp.sdks.login.plats.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.games.gp.sdks.Action;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.events.LEventsManager;
import com.games.gp.sdks.events.OnActivityResultListener;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.models.LoginStatus;
import com.games.gp.sdks.login.plats.ILogin;
import com.games.gp.sdks.login.plats.LoginPlat;

import java.util.Arrays;

public class FacebookLogin implements ILogin , OnActivityResultListener{
    /**
     * Routes activity results to the LoginManager callback registered in the constructor.
     */
    private CallbackManager callbackManager;
    /**
     * Set by each doLogin call; a later call replaces the previous callback.
     */
    private Action<LoginResultMsg> mLoginCallback;

    public FacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.i("登录成功");
                        Logger.i("ApplicationId"+loginResult.getAccessToken().getApplicationId() );
                        Logger.i("getUserId"+loginResult.getAccessToken().getUserId() );
                        // Success carries the access token's user ID as the platform ID, with an
                        // empty message.
                        onLoginResult(
                                LoginStatus.SUCCESS,
                                "",
                                loginResult.getAccessToken().getUserId()
                        );
                    }

                    @Override
                    public void onCancel() {
                        Logger.e("登录取消" );
                        // Cancel carries an empty message and an empty user ID; an error carries
                        // the exception message and an empty user ID.
                        onLoginResult(LoginStatus.CANCEL, "", "");

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.e("登录错误 " + error.toString());
                        onLoginResult(LoginStatus.FAIL, error.getMessage(), "");
                    }
                });
    }

    @Override
    public boolean canLogin(Context context) {
        return true;
    }

    @Override
    public String getUserId(Context context) {
        boolean loggedIn = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts only if it is present and not expired; otherwise the literal string
        // "NULL" is returned rather than null.
        loggedIn = accessToken != null && !accessToken.isExpired();
        if (loggedIn) {
            return accessToken.getUserId();
        } else {
            return "NULL";
        }
    }

    @Override
    public void doLogin(Activity activity, Action<LoginResultMsg> call) {
        mLoginCallback = call;
        // Registered before the login starts so that the result of the login screen reaches
        // callbackManager.
        LEventsManager.addOnActivityResultListener(this);

        // With the Facebook app installed, the native login is tried with a fallback; without it,
        // only the web view login is used.
        if(Utils.isInstall(activity,"com.facebook.katana")){
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }else{
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * userId holds the platform user ID. The listener is removed after every result, so a
     * later login must register it again.
     */
    private void onLoginResult(LoginStatus status, String message, String userId) {
        LoginResultMsg msg = new LoginResultMsg(LoginPlat.Facebook);
        msg.status = status;
        msg.message = message;
        msg.platID = userId;
        if (mLoginCallback != null) {
            mLoginCallback.onResult(msg);
        }
        LEventsManager.rmOnActivityResultListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Every result is passed on here without checking the request code.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
