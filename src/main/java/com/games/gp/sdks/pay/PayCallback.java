/*
 * Receives a charge's success or failure and, for checked purchases, the start and outcome of
 * server verification.
 */
package com.games.gp.sdks.pay;

public interface PayCallback {
    void OnSuccess(String chargeStates);

    void OnFail(String outTradeNo, String msg);

    void onCheckStart();

    void onCheckResult(boolean result, String errorCode, String sdkOrder, Double price, String chargeName, String productId, String currencyCode, String purchaseJson, String signature);
}
