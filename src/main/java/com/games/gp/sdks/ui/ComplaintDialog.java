/*
 * Builds a full-screen translucent dialog with a message box and a Confirm button, laid out in
 * code each time it is shown. show() displays the base dialog, then initView() sizes a panel from
 * the shorter screen side given by the base class and sets the view tree, and setFunction() wires
 * the button. setFunction depends on initView, because the button does not exist until then.
 * Confirm only dismisses the dialog, and touching outside it also cancels it.
 */
package com.games.gp.sdks.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.games.gp.sdks.BaseDialog;
import com.games.gp.sdks.Utils;

/**
 * 填写用户投诉建议与问题的对话框
 */
public class ComplaintDialog extends BaseDialog {
    /**
     * Context given to the constructor, used to create the root layout, the panel and the text
     * box.
     */
    private Context mContext = null;
    /**
     * Asset path of the panel background, loaded at the base class scale.
     */
    private static final String draw_complain_bg = "assets/draw_complain_bg.png";
    /**
     * Shorter screen side, set by initView and used for every panel and button size.
     */
    private int curWidth = 0;

    public ComplaintDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
    }

    @Override
    public void show() {
        // setFunction must run after initView because it reads btnConfirm, which stays null until
        // initView creates it.
        super.show();
        initView();
        setFunction();
        this.setCanceledOnTouchOutside(true);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // The shorter side lets the panel fit either orientation; a 1920 by 1080 landscape screen
        // gives curWidth 1080, so the panel is 945 by 540.
        if (width > height) {
            curWidth = height;
        } else {
            curWidth = width;
        }
        RelativeLayout rlRoot = new RelativeLayout(mContext);
        rlRoot.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlCenterParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rlCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.setLayoutParams(rlCenterParams);

        RelativeLayout rlContent = new RelativeLayout(mContext);
        // Multiplying before dividing keeps integer precision: curWidth 1000 gives 875 by 500,
        // whereas 7 / 8 on its own would be 0.
        RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(
                curWidth * 7 / 8, curWidth * 1 / 2);
        rlContentParams.addRule(RelativeLayout.BELOW, 4119);
        rlContent.setLayoutParams(rlContentParams);
        rlContent
                .setBackgroundDrawable(util.getDrawable(draw_complain_bg, scale));

        mTvMessage = new EditText(mContext);
        mTvMessage.setTextSize(15f);
        // Ids 1 and 2 let the RelativeLayout rules refer to siblings: the text box is placed above
        // id 2, the button.
        mTvMessage.setId(1);
        mTvMessage.setHint("Message");
        mTvMessage.setHintTextColor(Color.GRAY);
        mTvMessage.setPadding(getWidth(15), getWidth(15),
                getWidth(15), getWidth(15));
        mTvMessage.setTextColor(Color.GRAY);
        RelativeLayout.LayoutParams mTvMessageParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mTvMessageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button is pinned to the panel bottom, so this rule keeps the text box stacked above
        // it without overlap.
        mTvMessageParams.addRule(RelativeLayout.ABOVE, 2);
        mTvMessageParams.setMargins(getWidth(100), 0, getWidth(100),
                getWidth(100));
        mTvMessage.setLayoutParams(mTvMessageParams);

        btnConfirm = new Button(context);
        btnConfirm.setId(2);
        // Opaque blue background, applied through Utils.
        Utils.setViewColorDrawable(btnConfirm, Color.argb(0xFF, 0x35, 0x8C, 0xDC));
        btnConfirm.setText("Confirm");
        RelativeLayout.LayoutParams ivConfirmParams = new RelativeLayout.LayoutParams(
                curWidth / 2, LayoutParams.WRAP_CONTENT);
        ivConfirmParams.setMargins(0, getWidth(40), 0, getWidth(40));
        ivConfirmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnConfirm.setLayoutParams(ivConfirmParams);
        // RelativeLayout orders layout by rule dependencies, so the text box's ABOVE rule finds
        // the button whatever order they are added in.
        rlContent.addView(btnConfirm);
        rlContent.addView(mTvMessage);
        rlRoot.addView(rlContent);
        // Every show() call builds a fresh tree and replaces the content, so the fields always
        // point at the latest views.
        this.setContentView(rlRoot);
    }

    private void setFunction() {
        btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing is the only action; the text in mTvMessage is not read here.
                ComplaintDialog.this.dismiss();
            }
        });
    }

    /**
     * Both views are created in initView and are null before the first show().
     */
    private Button btnConfirm = null;
    private EditText mTvMessage = null;
}
