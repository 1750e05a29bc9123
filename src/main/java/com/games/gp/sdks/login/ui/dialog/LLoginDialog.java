/*
 * The dialog builds its content in code as a full-screen translucent window with two coloured
 * buttons stacked in the centre. A click creates the matching ILogin and starts doLogin with the
 * dialog's context cast to Activity. The dialog only closes once that platform reports back
 * through its Action.
 */
package com.games.gp.sdks.login.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.games.gp.sdks.Action;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.login.models.LoginResultMsg;
import com.games.gp.sdks.login.plats.ILogin;
import com.games.gp.sdks.login.plats.impl.FacebookLogin;
import com.games.gp.sdks.login.plats.impl.GoogleLogin;

/**
 * Offers the login platforms, Google and Facebook, as one button each; the chosen platform's
 * result closes the dialog and goes to the callback.
 */
public class LLoginDialog extends Dialog {
    /**
     * This context must be an Activity, because the click handler casts it to one for doLogin; any
     * other Context throws ClassCastException on the click.
     */
    private Context mContext;
    private Action<LoginResultMsg> mCallback;

    public LLoginDialog(Context context, Action<LoginResultMsg> callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mCallback = callback;
        // The view is built in the constructor, so the content is ready before show is called.
        initView();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The boolean picks the platform: true builds GoogleLogin and false builds FacebookLogin,
        // while the colour only sets the button background.
        root.addView(createButton("Google", Color.argb(0xFF, 0xDB, 0x44, 0x37), true));
        root.addView(createButton("Facebook", Color.argb(0xFF, 0x3B, 0x59, 0x98), false));
        setContentView(root);
    }

    private Button createButton(String text, int color, final boolean google) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        Utils.setViewColorDrawable(button, color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, 20 above and below each button, and are not scaled by screen
        // density.
        params.setMargins(0, 20, 0, 20);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform is made on the click, so the Facebook SDK is touched only when
                // Facebook is chosen.
                ILogin login = google ? new GoogleLogin() : new FacebookLogin();
                Logger.i("LLoginDialog >> " + login.getClass().getSimpleName());
                // This listener runs when the platform reports, not when the click returns;
                // dismiss comes first, then the callback, which is skipped when it is null.
                login.doLogin((Activity) mContext, new Action<LoginResultMsg>() {
                    @Override
                    public void onResult(LoginResultMsg value) {
                        dismiss();
                        if (mCallback != null) {
                            mCallback.onResult(value);
                        }
                    }
                });
            }
        });
        return button;
    }
}
