/*
 * Drives AdMob interstitial, rewarded video and banner ads for the bidding layer through one
 * shared instance. doInitSDK initialises the SDK. loadAd builds an ad of the item's type, keeps it
 * keyed by its ad unit (in the cache, or in BannerManager for banners) and reports load results.
 * showAd later takes the ad back and reports display, play and close events. Rewarded videos also
 * keep a per-unit flag under "r_" plus the unit ID, which records whether the reward was earned
 * during the current showing.
 */
package com.games.gp.sdks.newad;

import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobController extends BaseBid
{

    /**
     * Created eagerly when the class loads; every caller gets this one instance.
     */
    static private AdmobController _instance = new AdmobController();

    public static AdmobController getInstance() {
        return _instance;
    }

    @Override
    public void doInitSDK(String appid, String appkey, String ext) {
        // An empty app ID fails initialisation without touching the SDK; only an exact empty
        // string is checked.
        if ("".equals(appid)) {
            sendInitResult(false);
            return;
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(AdSDKApi.GetContext());
        // Consent is set to personalised before the SDK starts.
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
        MobileAds.initialize(AdSDKApi.GetContext(), appid);
        sendInitResult(true);
    }

    private AdRequest getRequest() {
        AdRequest.Builder request = new AdRequest.Builder();
        return request.build();
    }

    @Override
    public void loadAd(final BiddingItem item) {
        // Item types other than AD, Video and Banner are ignored and produce no load result.
        switch (item.type) {
            case AD:
                createAd(item);
                break;
            case Video:
                createVideo(item);
                break;
            case Banner:
                createBanner(item);
                break;
        }
    }

    private void createBanner(final BiddingItem item) {
        final AdView view = new AdView(this.getActivity());
        view.setAdUnitId(item.appUnit);
        // Load outcomes are reported and also recorded in BannerManager, so the unit's status
        // reflects the latest attempt; the other banner events report nothing.
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                sendLoadResult(true, 1, "", item);
                BannerManager.setBannerStatus(item.appUnit, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.i("admob banner load failed error code is " + errorCode);
                sendLoadResult(false, errorCode, "", item);
                BannerManager.setBannerStatus(item.appUnit, false);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }


            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
            }
        });

        // Full screen width by 50 dp high.
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 50);

        view.setAdSize(adSize);

        view.loadAd(getRequest());

        // Registered right away, before loading finishes, so showBanner can find the view for this
        // unit.
        BannerManager.setBannerView(item.appUnit, view);
    }

    private void createVideo(final BiddingItem item) {

        final RewardedAd view = new RewardedAd(this.getActivity(), item.appUnit);

        // Cached before the load starts, so showVideo can find the ad by its unit even while it is
        // still loading.
        setCache(item.appUnit, view);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override

            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                sendLoadResult(true, 1, "", item);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
                sendLoadResult(false, errorCode, "", item);
            }
        };

        // The load call is posted to the UI thread, and the interstitial load below is posted the
        // same way.
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                view.loadAd(getRequest(), adLoadCallback);
            }
        });
    }

    private void createAd(final BiddingItem item) {
        // Built on the SDK context, unlike the banner and video, which use the current activity.
        final InterstitialAd view = new InterstitialAd(AdSDKApi.GetContext());

        setCache(item.appUnit, view);

        view.setAdUnitId(item.appUnit);

        view.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                sendLoadResult(true, 1, "", item);
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                sendLoadResult(false, errorcode, "", item);
            }

            // Closing an interstitial always counts as a completed play, followed by the close
            // event.
            @Override
            public void onAdClosed() {
                sendPlayResult(true, "", item);
                sendCloseEvent(item);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                sendDisplayEvent(item);
            }
        });

        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                view.loadAd(getRequest());
            }
        });
    }

    @Override
    public void showAd(final BiddingItem item) {
        // 检测是否有缓存 有直接播放
        switch (item.type) {
            case AD:
                showScreenAd(item);
                break;
            case Video:
                showVideo(item);
                break;
            case Banner:
                showBanner(item);
                break;
        }
    }

    private void showBanner(BiddingItem item) {
        Logger.i(" 广告请求播放Admob Banner[" + item.appUnit + "] " + item.bottom);
        resetBanner(ChannelType.admob);
        AdView adView = (AdView) BannerManager.getBannerView(item.appUnit);
        // With no view stored for the unit, one is created and loaded now, then fetched again from
        // BannerManager, where createBanner stores it.
        if (adView == null) {
            createBanner(item);
            adView = (AdView) BannerManager.getBannerView(item.appUnit);
        }
        // A view that already has a parent is not added a second time; configBanner runs either
        // way.
        if (adView.getParent() == null) {
            BannerManager.addBannerView(adView, item);
            adView.requestFocus();
        }
        configBanner(item);
    }

    private void showScreenAd(BiddingItem item) {
        final InterstitialAd view = (InterstitialAd) getCache(item.appUnit);

        if (view == null) {
            sendPlayResult(false, "cache error", item);
            return;
        }

        // An interstitial that has not finished loading is reported as a cache error, the same as
        // a missing one.
        if (view.isLoaded()) {
            view.show();
        } else {
            sendPlayResult(false, "cache error", item);
        }
    }

    private void showVideo(final BiddingItem item) {
        // The reward flag is cleared before each showing, so a reward from an earlier showing does
        // not count.
        setCache("r_" + item.appUnit, false);
        final RewardedAd view = (RewardedAd) getCache(item.appUnit);

        if (view == null) {
            sendPlayResult(false, "cache error", item);
            return;
        }

        view.show(getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Ad opened.
                sendDisplayEvent(item);
            }

            @Override
            public void onRewardedAdClosed() {
                // Ad closed.
                Logger.i("onRewardedAdClosed");
                // Example: closing after onUserEarnedReward finds true and sends only the close
                // event, since the success result was already sent; closing early finds false and
                // reports "skip" before the close event.
                boolean hasReturn = (boolean) getCache("r_" + item.appUnit, false);
                if (!hasReturn) {
                    sendPlayResult(false, "skip", item);
                }
                sendCloseEvent(item);
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // User earned reward.
                Logger.i("onUserEarnedReward:" + reward.getAmount());
                setCache("r_" + item.appUnit, true);
                sendPlayResult(true, "", item);
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // Ad failed to display
                Logger.i("onRewardedAdFailedToShow:" + errorCode);
                // The numeric error code becomes the failure message text.
                sendPlayResult(false, "" + errorCode, item);
            }
        });
    }


    @Override
    public boolean hasType(PushType type) {
        // Returns true for exactly the three types that loadAd and showAd handle.
        switch (type) {
            case AD:
            case Video:
            case Banner:
                return true;
        }
        return false;
    }
}
