/*
 * Signs the user in with Google through the sign-in activity and reports the outcome as a
 * LoginResultMsg tagged Google. doLogin saves the caller's callback, subscribes to activity
 * results and launches the sign-in intent under RC_SIGN_IN. onActivityResult reads the account
 * from the returned intent, unsubscribes and calls back. Results with other request codes are
 * ignored and leave the listener registered.
 */
package com.games.gp.sdks.login.plats.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.events.LEventsManager;
import com.games.gp.sdks.events.OnActivityResultListener;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.models.LoginStatus;
import com.games.gp.sdks.login.plats.ILogin;
import com.games.gp.sdks.login.plats.LoginPlat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLogin implements ILogin, OnActivityResultListener {

    /**
     * Request code that ties the returned activity result to this sign-in.
     */
    private static final int RC_SIGN_IN = 9001;
    private Action<LoginResultMsg> mLoginCallback;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public boolean canLogin(Context context) {
        return true;
    }

    @Override
    public String getUserId(Context context) {
        // Returns the ID of the last signed-in account, or the string "NULL" when there is none.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            return account.getId();
        }
        return "NULL";
    }

    @Override
    public void doLogin(Activity activity, Action<LoginResultMsg> call) {
        mLoginCallback = call;
        LEventsManager.addOnActivityResultListener(this);
        // Requests the default sign-in scopes plus the email address; a new client is built on
        // every login.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.i("GoogleLogin >> onActivityResult >> requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            LoginResultMsg msg = new LoginResultMsg(LoginPlat.Google);
            try {
                // getResult throws ApiException when sign-in did not succeed. The status code is
                // then logged, and the message is FAIL with the exception text and no platform ID.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Logger.i(account.getEmail() + ":登录成功");
                //访问Google账户的详细信息
                msg.status = LoginStatus.SUCCESS;
                msg.message = "";
                msg.platID = account.getId();
                Logger.i("UserID:" + getUserId(activity));
            } catch (ApiException e) {
                Logger.i("signInResult:failed code=" + e.getStatusCode());
                msg.status = LoginStatus.FAIL;
                msg.message = e.getMessage();
            }
            // The listener is removed before the callback, so a caller that starts another login
            // from inside the callback keeps its new registration.
            LEventsManager.rmOnActivityResultListener(this);
            if (mLoginCallback != null) {
                mLoginCallback.onResult(msg);
            }
        }
    }
}
