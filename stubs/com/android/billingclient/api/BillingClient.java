/* Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), not served in a matching
 * version: connects, knows the product details a test gives it, answers unpaid. Only a test's own
 * call (BillingClient.purchaseByTest, BillingClient.ownedPurchases) makes a purchase. Called members only. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The product details the store knows: a test gives them. */
    public static final List<SkuDetails> storeProducts = Collections.synchronizedList(new ArrayList<SkuDetails>());
    /** Purchases owned and not consumed: only a test puts them here (itself or by purchaseByTest). */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    private static BillingClient lastClient;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build below checks neither this call nor the listener, unlike the
         * library, whose build throws if pending purchases are not enabled or no listener is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastClient = this;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own purchase: owned until consumed, and reported to the client built last, as the
     * store reports a paid flow. */
    public static void purchaseByTest(final Purchase purchase) {
        ownedPurchases.add(purchase);
        final BillingClient client = lastClient;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Always reports OK here and never calls onBillingServiceDisconnected, unlike the
                // library, which reports the real connection result.
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                // A purchase's type is taken from the test's product list, and a product not
                // listed there counts as inapp.
                if (skuType.equals(typeOf(purchase.getSku()))) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        synchronized (storeProducts) {
            for (SkuDetails details : storeProducts) {
                if (params.skusList.contains(details.getSku()) && params.skuType.equals(details.getType())) {
                    list.add(details);
                }
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /** The user does not pay: the flow ends cancelled, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean owned = ownedPurchases.remove(owned(params.purchaseToken));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        // Unlike the library, an OK reply here leaves the purchase as it was, so isAcknowledged
        // does not turn true.
        final boolean owned = owned(params.purchaseToken) != null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(owned ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    /** The owned purchase with the token, or null. */
    private static Purchase owned(String token) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static String typeOf(String sku) {
        synchronized (storeProducts) {
            for (SkuDetails details : storeProducts) {
                if (details.getSku().equals(sku)) {
                    return details.getType();
                }
            }
        }
        return SkuType.INAPP;
    }
}
