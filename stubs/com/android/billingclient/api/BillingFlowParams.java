/* Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), not served in a matching
 * version: connects, knows the product details a test gives it, answers unpaid. Only a test's own
 * call (BillingClient.purchaseByTest, BillingClient.ownedPurchases) makes a purchase. Called members only. */
package com.android.billingclient.api;

public class BillingFlowParams {
    public @interface ProrationMode {
        int IMMEDIATE_WITH_TIME_PRORATION = 1;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * These setters drop their arguments in this stub; the library keeps them for the flow.
     */
    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            return this;
        }

        public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
