/*
 * The layout is built in code each time show runs, after super.show(), and its sizes come from the
 * inherited width and height. A centred vertical layout holds the bitmap and, below it, one row
 * with the two buttons.
 */
package com.games.gp.sdks.exit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.games.gp.sdks.BaseDialog;
import com.games.gp.sdks.Utils;

/**
 * 退出时的交叉推广对话框: the item's picture opens the item, Exit ends the game, Cancel (or back)
 * returns to it.
 */
public class ExitDialog extends BaseDialog {
    /**
     * The entry and bitmap are supplied by the caller and only referenced here.
     */
    private ExitPushItem mItem;
    private Bitmap mBitmap;

    public ExitDialog(Context context, ExitPushItem item, Bitmap bitmap) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mItem = item;
        mBitmap = bitmap;
    }

    @Override
    public void show() {
        super.show();
        // initView runs after super.show, so every show call builds a fresh view tree and sets it
        // as the content again.
        initView();
    }

    private void initView() {
        // The picture is sized on the shorter screen side, so it fits in both orientations.
        int curWidth = width > height ? height : width;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setImageBitmap(mBitmap);
        image.setAdjustViewBounds(true);
        // With curWidth 1080, the picture is 945 wide, and adjustViewBounds lets its height follow
        // the bitmap's aspect ratio.
        image.setLayoutParams(new LinearLayout.LayoutParams(curWidth * 7 / 8, LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitPushManager.getInstance().OnClick(mItem);
            }
        });
        root.addView(image);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button btnExit = new Button(context);
        btnExit.setText("Exit");
        Utils.setViewColorDrawable(btnExit, Color.argb(0xFF, 0x35, 0x8C, 0xDC));
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss comes first so the dialog window is closed before System.exit ends the
                // whole process with status 0.
                System.exit(0);
            }
        });
        Button btnCancel = new Button(context);
        btnCancel.setText("Cancel");
        Utils.setViewColorDrawable(btnCancel, Color.GRAY);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each button is 3/8 of curWidth, so at 1080 each is 405 wide and the pair take 810 before
        // margins.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(curWidth * 3 / 8, LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(getWidth(20), getWidth(20), getWidth(20), 0);
        buttons.addView(btnExit, btnParams);
        // Cancel gets a copy of btnParams, so each button owns its own LayoutParams with the same
        // size and margins.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(btnParams));
        root.addView(buttons);
        setContentView(root);
    }
}
