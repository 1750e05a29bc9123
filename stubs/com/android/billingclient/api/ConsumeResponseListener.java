/* Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), not served in a matching
 * version: connects, knows the product details a test gives it, answers unpaid. Only a test's own
 * call (BillingClient.purchaseByTest, BillingClient.ownedPurchases) makes a purchase. Called members only. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
