/* Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), not served in a matching
 * version: connects, knows the product details a test gives it, answers unpaid. Only a test's own
 * call (BillingClient.purchaseByTest, BillingClient.ownedPurchases) makes a purchase. Called members only. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
