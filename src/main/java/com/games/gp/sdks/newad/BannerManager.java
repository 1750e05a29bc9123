package com.games.gp.sdks.newad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;

import java.util.HashMap;

/**
 * Banner views by ad unit, their load status, and the layer over the game that shows them at the
 * top or bottom of the screen.
 */
public class BannerManager {
    /** A banner was put on screen and not hidden since. */
    public static boolean isBannerShown = false;
    /** Height in pixels of the banner shown last. */
    public static int bannerHeight = 0;

    /**
     * One view per ad unit; setting a unit again replaces its earlier view.
     */
    private static final HashMap<String, View> mViews = new HashMap<String, View>();
    /**
     * A unit that was never set counts as not loaded in isBannerShown().
     */
    private static final HashMap<String, Boolean> mLoaded = new HashMap<String, Boolean>();
    private static FrameLayout mLayout = null;
    /**
     * Empty until configBanner shows a banner.
     */
    private static String mShownUnit = "";

    public static void setBannerStatus(String unit, boolean loaded) {
        mLoaded.put(unit, loaded);
    }

    public static void setBannerView(String unit, View view) {
        mViews.put(unit, view);
    }

    public static View getBannerView(String unit) {
        return mViews.get(unit);
    }

    /**
     * Adds the view to the banner layer, which is laid over the current activity once.
     */
    public static void addBannerView(View view, BiddingItem item) {
        Activity activity = AdSDKApi.GetContext();
        // A layer belongs to the activity it was created with, so a new activity gets a new layer
        // laid over its content.
        if (mLayout == null || mLayout.getContext() != activity) {
            mLayout = new FrameLayout(activity);
            activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Full width at the view's own height. configBanner depends on these being
        // FrameLayout.LayoutParams and sets the gravity later.
        mLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes every banner off the layer; showBanner adds back the one it shows.
     */
    public static void resetBanner(ChannelType type) {
        if (mLayout != null) {
            mLayout.removeAllViews();
        }
    }

    /**
     * Places the item's banner at the bottom or top and records it as shown, with its height.
     */
    public static void configBanner(BiddingItem item) {
        View view = mViews.get(item.appUnit);
        if (view == null) {
            return;
        }
        // This cast holds for views added through addBannerView, which gives them
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = (item.bottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // Measures at the full screen width with no height limit, so the height is known before
        // the next layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bannerHeight = view.getMeasuredHeight();
        mShownUnit = item.appUnit;
        isBannerShown = true;
    }

    /**
     * Shown, and its ad loaded.
     */
    public static boolean isBannerShown() {
        // An unknown unit gives null, and Boolean.TRUE.equals(null) is false.
        return isBannerShown && Boolean.TRUE.equals(mLoaded.get(mShownUnit));
    }

    public static void hideBanner() {
        // The flag is cleared at once on the caller's thread. The views are removed later on the
        // UI thread.
        isBannerShown = false;
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mLayout != null) {
                    mLayout.removeAllViews();
                }
            }
        });
    }
}
