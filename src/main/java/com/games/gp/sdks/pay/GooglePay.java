/*
 * Implements the Google Play billing backend of PayBase on top of BillingClientHelp.
 * Initialization connects the client, loads SKU details and replays owned purchases. Subscriptions
 * are acknowledged and other products consumed, and each is then reported to Unity as a missed
 * order. Buying runs the purchase flow, records the Purchase in purchaseMap and posts the receipt
 * to the pay-check server on a pool thread; forcePayCheck decides whether success is reported
 * before or after that check. purchaseMap, filled by both init and buy, is what the monthly-status
 * check reads, and product detail queries read the SKU details loaded at init.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.games.gp.sdks.Action;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.IUser;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ThreadPool;
import com.games.gp.sdks.URLConfig;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks._Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GooglePay extends PayBase {
    /**
     * Created in dealInit; dealBuy, doUpgradeMonthCharge and doCheckMulMonthValidate check it for
     * null and fail with the init error when dealInit has not run.
     */
    private BillingClientHelp mHelp = null;
    private boolean isQuerying = false;
    private boolean isInitializing = false;
    /**
     * 记录已购买的 <sku, Purchase>
     */
    private HashMap<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    @SuppressWarnings("deprecation")
	@Override
    protected void dealInit(Activity activity) {
        String base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId", "");
        // The key is used as read even when its length is not 392; the mismatch only shows a test
        // toast.
        if (base64EncodedPublicKey.length() != 392) {
            Utils.tryShowTestToast("google 支付ID长度不等于392???，请确认");
        }
        Logger.i("GooglePay doInit");
        mHelp = new BillingClientHelp(activity, base64EncodedPublicKey);
        SendEmptyMessage(1);
        runMain(new Runnable() {
            @Override
            public void run() {
                tryInit();
            }
        });
    }

    /**
     * Connects the billing client and requests SKU details and owned purchases only after a true
     * result, so a failed connection leaves purchaseMap empty and replays no missed orders.
     * Exceptions thrown while starting the connection are printed and dropped.
     */
    private void tryInit() {
        try {
            mHelp.dealInit(new _Callback() {
                @Override
                public void OnResult(Object obj) {
                    boolean result = (Boolean) obj;
                    if (!result) {
                        //初始化失败
                        Logger.i("dealInit >> 计费初始化失败");
                        return;
                    }
                    Logger.i("dealInit >> 计费初始化成功");
                    // Loads the SKU details that getSkuDetail later returns for payCheck and for
                    // the charge detail queries.
                    mHelp.querySkuDetails();
                    //开始查询已购买产品, 处理消耗订单
                    isQuerying = true;
                    // Owned purchases are reprocessed on every init; a null or empty list ends
                    // here with nothing to replay.
                    mHelp.queryPurchases(new _Callback() {
                        @Override
                        public void OnResult(Object obj) {
                            isQuerying = false;
                            @SuppressWarnings("unchecked")
                            List<Purchase> purchases = (List<Purchase>) obj;
                            if (purchases == null || purchases.size() == 0) {
                                return;
                            }
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                if (purchase == null) continue;
                                // Keyed by SKU, so a later purchase of the same SKU replaces the
                                // earlier entry; every state is stored, but only PURCHASED ones
                                // are acknowledged or consumed below.
                                purchaseMap.put(purchase.getSku(), purchase);
                                Logger.i("已购买:" + purchase.toString());
                                int state = purchase.getPurchaseState();
                                if (state == Purchase.PurchaseState.PURCHASED) {
                                    // Subscriptions are acknowledged rather than consumed, so they
                                    // stay owned; dealMissOrder runs in the acknowledge callback
                                    // whatever value it receives.
                                    if (mHelp.isSubsSku(purchase.getSku())) {
                                        mHelp.acknowledgePurchase(purchase, new Action<Purchase>() {
                                            @Override
                                            public void onResult(Purchase value) {
                                                dealMissOrder(purchase.getSku());
                                            }
                                        });
                                    } else {
                                        // One-time products are consumed so they can be bought
                                        // again; the missed order reaches Unity only when
                                        // consumption returns OK.
                                        mHelp.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                Logger.i("消费漏单结果:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", " + purchaseToken);
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    dealMissOrder(purchase.getSku());
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the purchase flow for data.chargeId. A null Purchase becomes OnFail with an empty
     * message, and without a callback the result is dropped before purchaseMap is updated or any
     * server check runs.
     */
    @Override
    protected void dealBuy(final BuyInfo data) {
        if (mHelp == null) {
            if (data.callback != null) {
                data.callback.OnFail(data.chargeId, "初始化失败");
            }
            return;
        }
        runMain(new Runnable() {
            @Override
            public void run() {
                Logger.i(data.chargeId);
                mHelp.initiatePurchaseFlow(data.chargeId, null, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        if (data.callback == null) return;
                        Purchase purchase = (Purchase) obj;
                        if (purchase == null)
                            data.callback.OnFail(data.chargeId, "");
                        else {
                            JSONObject resultJson = new JSONObject();
                            try {
                                resultJson.put("goodsId", data.chargeId);
                                resultJson.put("orderId", purchase.getOrderId());
                                resultJson.put("state", purchase.getPurchaseState());
                            } catch (Throwable tx) {
                            }
                            // With forcePayCheck false the caller gets OnSuccess at once, and the
                            // check below reports only through onCheckStart and onCheckResult.
                            // With it true, OnSuccess or OnFail("checkError") waits for the check.
                            final boolean forcePayCheck = GlobalHelper.getUserImpl().forcePayCheck();
                            if (!forcePayCheck) {
                                data.callback.OnSuccess(resultJson.toString());
                            }
                            // Recorded so that doCheckMulMonthValidate sees purchases made in this
                            // session, not only those found at init.
                            purchaseMap.put(data.chargeId, purchase);
                            // payCheck does the HTTP post, so it runs on the thread pool rather
                            // than inside the billing callback.
                            ThreadPool.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.i("gpOrderId __ " + purchase.getOrderId());
                                    Logger.i("token __ " + purchase.getPurchaseToken());
                                    Boolean checkResult = payCheck(purchase, data.callback, data, mHelp.getSkuDetail(data.chargeId));
                                    if (forcePayCheck) {
                                        if (checkResult)
                                            data.callback.OnSuccess(resultJson.toString());
                                        else {
                                            data.callback.OnFail(data.chargeId, "checkError");
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }


    /**
     * Starts the subscription change from oldData's product to newData's. Unlike dealBuy, it runs
     * no server check and does not add the new Purchase to purchaseMap, and success passes
     * newData.chargeId instead of a result JSON.
     */
    @Override
    protected void doUpgradeMonthCharge(final BuyInfo oldData, final BuyInfo newData, final PayCallback callback) {
        if (mHelp == null) {
            if (callback != null) {
                callback.OnFail(newData.chargeId, "初始化失败");
            }
            return;
        }
        runMain(new Runnable() {
            @Override
            public void run() {
                mHelp.initiateMonthPurchaseFlow(newData.chargeId, oldData.chargeId, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        if (callback == null) return;
                        Purchase purchase = (Purchase) obj;
                        if (purchase == null)
                            callback.OnFail(newData.chargeId, "");
                        else {
                            callback.OnSuccess(newData.chargeId);
                        }
                    }
                });
            }
        });
    }


    /**
     * Returns false for every request, so no activity result is claimed here.
     */
    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Posts the receipt, signature, store price and locally cached price to the pay-check URL, and
     * returns true only when the reply's status is 1. An empty reply or an exception leaves the
     * result false, and onCheckResult runs in finally on every path through the try.
     */
    private static Boolean payCheck(Purchase purchase, PayCallback callback, BuyInfo data, SkuDetails sd) {
        HashMap<String, String> chargeCache = DataCenter.getChargeCache(GlobalHelper.getmCurrentActivity());
        boolean checkResult = false;
        String msg = "";
        try {
            callback.onCheckStart();
            JSONObject params = new JSONObject();
            params.put("app_id", Utils.getAppId(GlobalHelper.getmCurrentActivity()));
            params.put("RESPONSE_CODE", purchase.getPurchaseState());
            params.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
            params.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
            String symbol = sd.getPriceCurrencyCode();
            params.put("currency_symbol", symbol);
            Logger.i("Unity", "currency_symbol: " + symbol);
            // Converts micros to major units with two decimals, e.g. 1990000 micros gives "1.99".
            String platPrice = String.format("%.2f", sd.getPriceAmountMicros() / 1000000f);
            params.put("currency_amount", platPrice);
            Logger.i("Unity", "currency_amount: " + platPrice);
            // chargeCache maps chargeId to the locally configured price; a product missing from it
            // is sent with price "0".
            String ltPrice = "0";
            if (chargeCache.containsKey(data.chargeId))
                ltPrice = chargeCache.get(data.chargeId);
            params.put("price", ltPrice);
            Logger.i("Unity", "price: " + ltPrice);
            params.put("sku_info", sd.getOriginalJson());
            IUser userImpl = GlobalHelper.getUserImpl();
            String ret = GPHttp.postString(userImpl.getPayCheckUrl(), "", params);
            if (!TextUtils.isEmpty(ret)) {
                Logger.e(URLConfig.getUrlPaycheck() + " 从服务器获取到数据>>" + ret);
                JSONObject jsonData = new JSONObject(ret);
                int status = jsonData.optInt("status", 0);
                // Any status other than 1, including a missing field that defaults to 0, counts as
                // a failed check and carries the server's msg.
                if (status == 1) {
                    checkResult = true;
                } else {
                    checkResult = false;
                    msg = jsonData.optString("msg", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            callback.onCheckResult(checkResult, msg, purchase.getOrderId(),
                    Double.parseDouble(data.chargePrice), data.chargeName, data.chargeId,
                    sd.getPriceCurrencyCode(), purchase.getOriginalJson(),
                    purchase.getSignature());
        }
        return checkResult;
    }

    /**
     * Reports which of the given products have a PURCHASED entry in purchaseMap under their
     * chargeId; null entries and products with no recorded purchase are skipped. The result joins
     * each matching chargeIndex with "|" in list order.
     */
    @Override
    protected void doCheckMulMonthValidate(List<BuyInfo> 计费标识列表, PayCallback callback) {
        if (mHelp == null) {
            Logger.i("计费模块初始化失败");
            callback.OnFail("", "初始化失败");
            return;
        }
        List<Integer> resultsIds = new ArrayList<Integer>();
        String idsStr = "";
        try {
            for (int i = 0; i < 计费标识列表.size(); i++) {
                BuyInfo bi = 计费标识列表.get(i);
                if (bi == null) continue;
                Purchase purchase = null;
                if (purchaseMap.containsKey(bi.chargeId))
                    purchase = purchaseMap.get(bi.chargeId);
                if (purchase == null) continue;
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    resultsIds.add(bi.chargeIndex);
                }
            }
        } catch (Exception e) {
            callback.OnFail("", "检测包月状态异常");
            e.printStackTrace();
        } finally {
            // Example: indices 2, 5 and 7 become "2|5|7"; with no matches OnSuccess receives an
            // empty string.
            for (int i = 0; i < resultsIds.size(); i++) {
                if (i == resultsIds.size() - 1)
                    idsStr += String.valueOf(resultsIds.get(i));
                else
                    idsStr += String.valueOf(resultsIds.get(i)) + "|";
            }
            callback.OnSuccess(idsStr);
        }
    }

    /**
     * Builds one product's detail JSON from the SKU details loaded at init, and returns null when
     * those are absent or a put fails. is_sub is 1 for subscription SKUs and 0 otherwise, and
     * price_amount_micros is passed unscaled.
     */
    @Override
    public JSONObject getChargeDetailImmediate(int itemChargePriceIndex, String productId) {
        SkuDetails sd = mHelp.getSkuDetail(productId);
        if (sd == null)
            return null;
        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("cIndex", itemChargePriceIndex);
            itemJson.put("productId", sd.getSku());
            itemJson.put("price_amount_micros", sd.getPriceAmountMicros());
            itemJson.put("price_currency_code", sd.getPriceCurrencyCode());
            itemJson.put("price", sd.getPrice());
            itemJson.put("is_sub", BillingClient.SkuType.SUBS.equals(sd.getType()) ? 1 : 0);
            itemJson.put("title", sd.getTitle());
            itemJson.put("description", sd.getDescription());
            return itemJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each chargeId to its detail object. org.json removes a key put with null, so products
     * without loaded details are left out, and a repeated chargeId keeps its last entry.
     */
    @Override
    public void doGetChargesDetailLogic(List<BuyInfo> 计费列表, _Callback callback) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < 计费列表.size(); i++) {
            BuyInfo bi = 计费列表.get(i);
            JSONObject itemJson = getChargeDetailImmediate(bi.chargeIndex, bi.chargeId);
            try {
                json.put(bi.chargeId, itemJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.OnResult(json.toString());
    }
}
