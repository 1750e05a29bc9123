/*
 * Wraps the Google Play Billing client for one Activity: it connects to the billing service, loads
 * product details for subscription and one-time products, launches purchase flows, and finishes
 * each verified purchase by acknowledging a subscription or consuming any other product. Service
 * work is wrapped in Runnables and passed to executeServiceRequest, which runs them at once when
 * connected and otherwise starts a new connection first. dealInit must run before anything that
 * reaches the billing service, because it builds mBillingClient. The purchase listener created
 * there reports outcomes through mPaymentCallback, which each purchase flow sets just before
 * launching, so the most recently launched flow's callback receives the result. Product details
 * live in an in-memory map and are also stored through DataCenter, which getSkuDetail falls back
 * on when the map lacks an entry.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.gp.sdks.Action;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BillingClientHelp {

    /**
     * Built in dealInit; methods that reach the billing service assume it already exists,
     * including the reconnect in executeServiceRequest.
     */
    private BillingClient mBillingClient;
    /**
     * Keyed by product id and filled only from querySkuDetailsAsync responses; entries are
     * replaced on a repeat query and never removed.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Handed unchanged to Security.verifyPurchase for each purchase update that carries a list.
     */
    private String BASE_64_ENCODED_PUBLIC_KEY = "";
    /**
     * Set true only by an OK setup result and false by a disconnect; executeServiceRequest reads
     * it to choose between running a request directly and reconnecting first.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Holds the response code of the latest finished setup and stays -1 until the first setup
     * completes.
     */
    private int mBillingClientResponseCode = -1;
    private Activity mActivity;
    /**
     * Receives the outcome of a launched purchase; assigned inside the purchase flow Runnables and
     * read by the listener built in dealInit. It is never cleared, so a later purchase update
     * still reaches the last callback that was set.
     */
    private _Callback mPaymentCallback = null;

    /**
     * Only stores its arguments; no billing client exists and no connection is made until dealInit
     * is called.
     */
    public BillingClientHelp(Activity activity, String BASE_64_ENCODED_PUBLIC_KEY) {
        mActivity = activity;
        this.BASE_64_ENCODED_PUBLIC_KEY = BASE_64_ENCODED_PUBLIC_KEY;
    }

    /**
     * 初始化处理类
     */
    public void dealInit(_Callback callback) {
        // The listener below handles every purchase update for this client, and
        // startServiceConnection then hands callback true or false once setup finishes.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A null list comes with cancellations and errors alike; the response code is only
                // logged and the payment callback just gets null.
                if (purchases == null) {
                    Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> " + billingResult.getResponseCode() + " >> null");
                    if (mPaymentCallback != null) {
                        mPaymentCallback.OnResult(null);
                    }
                    return;
                }

                Logger.i("GooglePay >> dealInit >> onPurchasesUpdated >> " + billingResult.getResponseCode() + " >> " + purchases.size());
                // Only the first purchase in the list is processed; any further entries are
                // ignored.
                final Purchase purchase = purchases.get(0);
                // A failed signature check reports null and leaves the purchase neither
                // acknowledged nor consumed.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Logger.i("verifyValidSignature Fail");
                    if (mPaymentCallback != null) {
                        mPaymentCallback.OnResult(null);
                    }
                } else {
                    // A subscription is acknowledged so that it stays owned, while any other
                    // product is consumed so it can be bought again.
                    if (isSubsSku(purchase.getSku())) {
                        acknowledgePurchase(purchase, new Action<Purchase>() {

                            @Override
                            public void onResult(Purchase value) {
                                if (mPaymentCallback != null) {
                                    mPaymentCallback.OnResult(value);
                                }
                            }

                        });
                    } else {
                        // On an OK consume the callback gets the Purchase captured above; the
                        // token returned by the listener is not used.
                        consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (mPaymentCallback != null) {
                                        mPaymentCallback.OnResult(purchase);
                                    }
                                } else {
                                    if (mPaymentCallback != null) {
                                        mPaymentCallback.OnResult(null);
                                    }
                                }
                            }
                        });
                    }
                }
            }

        }).enablePendingPurchases().build();

        startServiceConnection(callback);
    }

    /**
     * 确认购买
     */
    public void acknowledgePurchase(Purchase purchase, final Action<Purchase> callback) {
        // Pending or unspecified purchases are not acknowledged and report null straight away.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        // An already acknowledged purchase reports null here, the same value a failed
        // acknowledgement produces.
        if (purchase.isAcknowledged()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Calls the client directly rather than through executeServiceRequest, so it relies on the
        // connection already being up.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.onResult(purchase);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }

        });
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(final _Callback callback) {
        // The queries inside run synchronously on whatever thread runs this Runnable: the caller's
        // thread when already connected, or the setup callback after a reconnect.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchasesList = null;
                try {
                    Purchase.PurchasesResult subscriptionResult;
                    // One-time purchases are always queried; subscriptions are queried only when
                    // areSubscriptionsSupported returns true.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    if (areSubscriptionsSupported()) {
                        subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
                            Logger.i("Querying subscriptions result code: "
                                    + subscriptionResult.getResponseCode()
                                    + " res: " + subscriptionResult.getPurchasesList().size());
                        } else if (subscriptionResult != null) {
                            Logger.i("Querying subscriptions result code: "
                                    + subscriptionResult.getResponseCode()
                                    + " res: null");

                        } else {
                            Logger.i("Querying subscriptions result code: null");
                        }

                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are appended to the in-app result's own list,
                            // so the callback receives one combined list; an exception here is
                            // caught below and delivers null.
                            purchasesResult.getPurchasesList().addAll(
                                    subscriptionResult.getPurchasesList());
                        } else {
                            Logger.i("Got an error response trying to query subscription purchases");
                        }
                    } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.i("Skipped subscription purchases query since they are not supported");
                    } else {
                        Logger.i("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }

                    // A failed in-app query drops everything, including subscriptions merged
                    // above, because purchasesList stays null and the finally block delivers that.
                    if (mBillingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.i("Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
                        return;
                    }

                    Logger.i("Query inventory was successful.");
                    purchasesList = purchasesResult.getPurchasesList();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Delivers the list on success, null on any failure
                    if (callback != null) {
                        callback.OnResult(purchasesList);
                    }
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * 查询商品详情
     */
    public void querySkuDetails() {
        // Subscription ids and one-time ids go out in separate requests because SkuDetailsParams
        // carries a single product type; an empty or null id array skips its request.
        String[] monthIds = PaymentConfig.getAllMonthProducts();
        if (monthIds != null && monthIds.length > 0) {
            ArrayList<String> skuList = new ArrayList<>();
            for (int index = 0; index < monthIds.length; index++) {
                skuList.add(monthIds[index]);
            }

            querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList);
        }

        String[] normalIds = PaymentConfig.getAllNormalProducts();
        if (normalIds != null && normalIds.length > 0) {
            ArrayList<String> skuList = new ArrayList<>();
            for (int index = 0; index < normalIds.length; index++) {
                skuList.add(normalIds[index]);
            }

            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
        }
    }

    /**
     * Results only land in skuDetailsMap and storage; nothing reports back to the caller, so
     * lookups made before the response arrives fall back to stored copies.
     */
    private void querySkuDetailsAsync(@BillingClient.SkuType final String skuType, final ArrayList<String> skuList) {
        Logger.i("querySkuDetailsAsync >> " + skuType + " >> " + Arrays.deepToString(skuList.toArray()));
        Runnable queryRequest = new Runnable() {

            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                Logger.i("querySkuDetailsAsync >> run");
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> null");
                        } else {
                            Logger.i("querySkuDetailsAsync >> onSkuDetailsResponse >> " + billingResult.getResponseCode());
                        }

                        // An empty or missing list leaves the map and stored copies untouched,
                        // whatever the response code was.
                        if (skuDetailsList == null || skuDetailsList.size() == 0) {
                            return;
                        }

                        for (int i=0; i<skuDetailsList.size(); i++) {
                            final SkuDetails skuDetail = skuDetailsList.get(i);
                            Logger.i(skuDetail.getSku() + " >> " + skuDetail.toString());
                            // Each detail goes into memory and is also stored as its original JSON
                            // under its product id, which lets getCacheSku rebuild it later when
                            // the map lacks that id.
                            skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                            cacheSkuDetails(skuDetail);
                        }
                    }

                });
            }

        };
        executeServiceRequest(queryRequest);
    }

    /**
     * The listener is passed straight to the client, so the consume result goes only to the caller
     * and this class keeps no record of it.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Logger.i("consumeAsync >> " + purchaseToken);
        Runnable consumeRequest = new Runnable() {

            @Override
            public void run() {
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);
                mBillingClient.consumeAsync(consumeParams.build(), listener);
            }

        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * oldSku is only logged in this method; the launched flow requests no replacement of an
     * existing product.
     */
    public void initiatePurchaseFlow(final String skuId, final String oldSku, final _Callback callback) {
        try {
            // Without details for skuId, from memory or storage, no flow can be built, so the
            // callback gets null at once.
            SkuDetails skuDetail = getSkuDetail(skuId);
            if (skuDetail == null) {
                if (callback != null) {
                    callback.OnResult(null);
                }
                return;
            }
            Logger.i("initiatePurchaseFlow >> " + skuDetail.toString());
            Logger.i("oldSku >> " + oldSku);

            Runnable purchaseFlowRequest = new Runnable() {

                @Override
                public void run() {
                    // Assigned right before launching so the listener built in dealInit reports
                    // this flow's outcome to callback.
                    mPaymentCallback = callback;
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }

            };

            executeServiceRequest(purchaseFlowRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.OnResult(null);
            }
        }
    }

    /**
     * Launches a subscription purchase that replaces the owned oldSku subscription, using the
     * token of that subscription found by a fresh query.
     */
    public void initiateMonthPurchaseFlow(final String skuId, final String oldSku, final _Callback callback) {
        try {
            SkuDetails skuDetail = getSkuDetail(skuId);
            if (skuDetail == null) {
                if (callback != null) {
                    callback.OnResult(null);
                }
                return;
            }

            Logger.i("initiatePurchaseFlow >> " + skuDetail.toString());
            Logger.i("oldSku >> " + oldSku);

            Runnable purchaseFlowRequest = new Runnable() {

                @Override
                public void run() {
                    String purchaseToken = "";
                    // This synchronous query sees only subscriptions and runs at launch time, so
                    // the token reflects what the user owns right then.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    if (purchasesList == null) {
                        Logger.e("purchasesList");
                        // This path reports false, whereas the other early exits in this class
                        // report null.
                        callback.OnResult(false);
                        return;
                    }

                    // Every owned subscription is scanned; if more than one matches oldSku, the
                    // last match's token wins.
                    for (Purchase purchase : purchasesList) {
                        if (purchase.getSku().equals(oldSku)) {
                            purchaseToken = purchase.getPurchaseToken();
                        }
                    }

                    // Set before launching so the dealInit listener reports the replacement
                    // purchase to this callback.
                    mPaymentCallback = callback;
                    // IMMEDIATE_WITH_TIME_PRORATION switches the subscription at once and credits
                    // the unused time of the old one toward the new price.
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .setOldSku(oldSku, purchaseToken)
                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }

            };

            executeServiceRequest(purchaseFlowRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.OnResult(null);
            }
        }
    }

    /**
     * Prefers the type recorded in known details; without details it falls back to membership in
     * the configured subscription ids. For example, an id with no details that appears in
     * getAllMonthProducts returns true, while an id found in neither place returns false. Any
     * exception also yields false.
     */
    public boolean isSubsSku(String sku) {
        try {
            SkuDetails skuDetail = getSkuDetail(sku);
            if (skuDetail == null) {
                String[] monthIds = PaymentConfig.getAllMonthProducts();
                if (monthIds == null || monthIds.length == 0) {
                    return false;
                }

                for (int index = 0; index < monthIds.length; index++) {
                    if (sku.equals(monthIds[index])) {
                        return true;
                    }
                }

                return false;
            }

            String type = skuDetail.getType();
            return BillingClient.SkuType.SUBS.equals(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stores the raw JSON rather than the object so getCacheSku can rebuild it with the SkuDetails
     * constructor.
     */
    private void cacheSkuDetails(final SkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }

        DataCenter.SetStringToSp(skuDetails.getSku(), skuDetails.getOriginalJson());
    }

    /**
     * Looks in memory first and then in storage; returns null when neither holds the id.
     */
    protected SkuDetails getSkuDetail(String sku) {
        SkuDetails skuDetail = null;
        if (skuDetailsMap.containsKey(sku)) {
            skuDetail = skuDetailsMap.get(sku);
        }

        //如果自动查询未缓存成功，尝试从本地读取一次
        if (skuDetail == null) {
            skuDetail = getCacheSku(sku);
        }

        return skuDetail;
    }

    /**
     * A stored value that is empty or fails to parse is treated as absent and yields null.
     */
    private SkuDetails getCacheSku(String skuId) {
        try {
            String originalData = DataCenter.GetStringFromSp(skuId, "");
            if (TextUtils.isEmpty(originalData)) {
                return null;
            }

            return new SkuDetails(originalData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null result, a non-OK code, or any exception all count as subscriptions being unsupported.
     */
    private boolean areSubscriptionsSupported() {
        try {
            BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (result == null) {
                return false;
            }

            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.i("areSubscriptionsSupported() got an error response: " + result.getResponseCode());
            }

            return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every request from this class passes through here, so none of them checks the connection
     * itself.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(new _Callback() {

                @Override
                public void OnResult(Object value) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }

            });
        }
    }

    /**
     * 初始化连接
     */
    private void startServiceConnection(final _Callback callback) {
        // The listener stays registered after setup, so a later disconnect clears
        // mIsServiceConnected and the next request reconnects.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.i("startServiceConnection >> onBillingSetupFinished >> " + billingResult.getResponseCode());
                if (billingResult == null) {
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                    return;
                }

                // Only an OK result marks the service as connected; any other code reports false
                // and leaves the flag as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (callback != null) {
                        callback.OnResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.OnResult(false);
                    }
                }

                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.i("startServiceConnection >> onBillingServiceDisconnected");
                // Only the flag changes here; no reconnect starts until the next request goes
                // through executeServiceRequest.
                mIsServiceConnected = false;
            }

        });
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Any exception raised during the check counts as an invalid signature, so the purchase
        // update then reports null.
        Logger.i("verifyValidSignature");
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (Exception e) {
            Log.e("ContentValues", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
