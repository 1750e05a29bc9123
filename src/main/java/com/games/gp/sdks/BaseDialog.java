package com.games.gp.sdks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Base of the SDK's code-built dialogs: the screen size and the scale from a 720-pixel design
 * width, and art read as class-loader resources.
 */
public class BaseDialog extends Dialog {
    private static final float DESIGN_WIDTH = 720f;

    protected Context context;
    protected int width;
    protected int height;
    protected float scale;
    protected DrawUtil util;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The shorter side against 720 keeps one scale in portrait and landscape; e.g. a 1080x1920
        // screen gives 1080 / 720 = 1.5.
        scale = Math.min(width, height) / DESIGN_WIDTH;
        util = new DrawUtil(context);
    }

    /** The design size scaled to this screen. */
    protected int getWidth(int designSize) {
        // Truncates: a 45-pixel design size at scale 1.5 gives 67.
        return (int) (designSize * scale);
    }

    public static class DrawUtil {
        private final Context mContext;

        DrawUtil(Context context) {
            mContext = context;
        }

        /** The picture at the class-loader path, scaled; null when it is missing. */
        public Drawable getDrawable(String path, float scale) {
            try {
                // The path is relative to the class-loader root, not to the assets folder.
                InputStream is = BaseDialog.class.getClassLoader().getResourceAsStream(path);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // At least 1 pixel each way, since createScaledBitmap rejects a zero size; a
                // 1-pixel picture at scale 0.5 would otherwise become 0.
                int w = Math.max(1, (int) (bitmap.getWidth() * scale));
                int h = Math.max(1, (int) (bitmap.getHeight() * scale));
                return new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
            } catch (Exception e) {
                Logger.e("getDrawable fail: " + path + " >> " + e);
                return null;
            }
        }
    }
}
