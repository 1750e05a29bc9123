/*
 * Builds a full-screen dialog around an LTWebView and optionally adds a top-right close button. It
 * then loads the intent's home page URL, passing the intent's key and value lists to formatUrl as
 * pairs. The dialog registers itself as the web view's page-close listener, so a close from the
 * page dismisses it through onClose.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.Logger;

import java.util.ArrayList;

/**
 * A full-screen dialog hosting LTWebView on the intent's home_page_url, with the intent's params
 * (param_key/param_values) in its query. The page closes it through jsi.close; showExit adds a
 * close button.
 */
public class NewBrowserDialog extends Dialog implements LTWebView.onPageClose {
    private LTWebView mWebView;

    public NewBrowserDialog(Context context, Intent intent, boolean showExit) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout root = new RelativeLayout(context);
        mWebView = new LTWebView(context, this);
        root.addView(mWebView);
        if (showExit) {
            Button exit = new Button(context);
            exit.setText(Res.getString(context, Res.string.lab_Close));
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Added after the web view, so it sits on top of it in the RelativeLayout.
            root.addView(exit, lp);
        }
        setContentView(root);

        String url = intent.getStringExtra(Constants.HOME_PAGE_URL);
        ArrayList<String> keys = intent.getStringArrayListExtra(Constants.PARAM_KEYS);
        ArrayList<String> values = intent.getStringArrayListExtra(Constants.PARAM_VALUES);
        // Params are added only when both lists are present. Keys and values pair by index: keys
        // [a,b] with values [1,2] give {{a,1},{b,2}}.
        if (keys != null && values != null) {
            String[][] params = new String[keys.size()][2];
            for (int i = 0; i < keys.size(); i++) {
                params[i][0] = keys.get(i);
                params[i][1] = values.get(i);
            }
            url = mWebView.formatUrl(url, params);
        }
        Logger.i("NewBrowserDialog load " + url);
        // Loading starts in the constructor, before the dialog is shown.
        mWebView.getWebView().loadUrl(url);
    }

    @Override
    public void onClose() {
        dismiss();
    }
}
