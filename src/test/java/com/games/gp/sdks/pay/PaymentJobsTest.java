/*
 * Tests Payment's static entry points twice: once with no provider registered, once with a
 * GooglePay built by hand against the BillingClient of this build. Each callback the SDK sends to
 * a named game object is read back through next, and each server post is read through
 * waitForPosts. Billing replies are posted to the main looper, so a test idles that looper before
 * it checks their effects. setUp clears all shared static state so that neither test depends on
 * the other's order.
 */
package com.games.gp.sdks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.SdkTestBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Payment. The Google Play key is only in cha.chg, which is not shipped, so InitPay
 * registers no provider; GooglePay is then made as InitPay would make it, behind that check,
 * against the billing stand-in (which answers unpaid). No key is written anywhere.
 */
public class PaymentJobsTest extends SdkTestBase {
    /**
     * A charge in the JSON form that Buy, GetChargesDetail and upgradeMonthCharge take. Its type
     * "gp" is the key looked up in payLogics, and its cId 3 comes back as cIndex 3 in the charge
     * details.
     */
    private static final String COIN = "{\"type\":\"gp\",\"code\":\"coin_1\",\"name\":\"Coins\",\"price\":\"0.99\",\"cId\":3}";
    private Activity activity;
    /**
     * This is the same map object Payment keeps, so a put or clear here changes which provider
     * Payment finds.
     */
    private HashMap<String, PayBase> payLogics;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws Exception {
        // SDK events go to the fixed LogUrlConfig.URL_EVENTS_LOG: off by the server's own switch.
        DataCenter.InitSp(RuntimeEnvironment.getApplication());
        DataCenter.SetIntToSp("sys_events_send", 0);
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        Field f = Payment.class.getDeclaredField("payLogics");
        f.setAccessible(true);
        payLogics = (HashMap<String, PayBase>) f.get(null);
        // The map is static, so a provider put in one test would outlive that test without this
        // clear.
        payLogics.clear();
        // Both lists are static in BillingClient, so products and owned purchases from the other
        // test would otherwise still be there.
        BillingClient.storeProducts.clear();
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void withoutProviderCallsEndAtTheCodesChecks() throws Exception {
        Payment.setProducts(new String[]{"coin_1", ""}, new String[]{"vip_month"});
        Payment.InitPay(activity);
        assertTrue(payLogics.isEmpty());

        // With no provider, no handler claims the request code, so the call returns false even
        // with a null intent.
        assertFalse(Payment.HandleActivityResult(PayBase.REQUEST_BUY, Activity.RESULT_OK, null));
        // An empty list, like the known charge at 72, answers OnSuccess() with nothing in it when
        // no details are known.
        Payment.GetChargesDetail("[]", "DetailObj");
        assertEquals("DetailObj.OnSuccess()", next("DetailObj"));
        Payment.CheckMonthValidate("not json", "MonthObj");
        assertEquals("MonthObj.OnFail()", next("MonthObj"));
        // No provider for "gp": a buy fails and ends its pay session; the others answer empty or OnFail.
        Payment.Buy(COIN, "PayObj");
        assertEquals("coin_1", new JSONObject(unwrap(next("PayObj.OnFail"), "PayObj.OnFail")).getString("goodsId"));
        assertTrue(new JSONObject(waitForPosts("log/sdkPaylog").get(0).getString("pay_data")).has("end"));
        Payment.CheckMulMonthValidate("[{\"code\":\"vip_month\"}]", "MonthObj");
        assertEquals("MonthObj.OnFail()", next("MonthObj"));
        Payment.GetChargesDetail("[" + COIN + "]", "DetailObj");
        assertEquals("DetailObj.OnSuccess()", next("DetailObj"));
        Payment.upgradeMonthCharge(COIN, COIN, "UpObj");
        assertNotNull(next("UpObj.OnFail"));
        // An unknown charge detail comes back as an empty string, not null.
        assertEquals("", Payment.getChargeDetailImmediate("coin_1"));
    }

    @Test
    public void googlePayBehindTheKeyCheck() throws Exception {
        Payment.setProducts(new String[]{"coin_1"}, new String[]{"vip_month"});
        // The client matches on both productId and type, so each product has to carry the type
        // that its query asks for.
        BillingClient.storeProducts.add(new SkuDetails("{\"productId\":\"coin_1\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Coins\",\"description\":\"c\"}"));
        BillingClient.storeProducts.add(new SkuDetails("{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"v\"}"));
        // Missed orders the test made earlier: a coin purchase never consumed, a subscription never acknowledged.
        BillingClient.ownedPurchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"coin_1\",\"purchaseToken\":\"t1\"}", "s1"));
        BillingClient.ownedPurchases.add(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"vip_month\",\"purchaseToken\":\"t2\","
                + "\"acknowledged\":false}", "s2"));

        // As InitPay makes it once googlePayId is set (it is not: no cha.chg is shipped).
        PayBase gp = (PayBase) Class.forName("com.games.gp.sdks.pay.GooglePay").getConstructors()[0].newInstance();
        gp.dealInit(activity);
        payLogics.put("gp", gp);
        // Running the posted work completes the connection, the purchase queries and the consume
        // and acknowledge replies.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(next("SDKLinkUI.GMGMissionOrders(coin_1)"));
        assertNotNull(next("SDKLinkUI.GMGMissionOrders(vip_month)"));
        // Two owned purchases become one: consuming t1 removes the coin, while acknowledging t2
        // leaves vip_month owned.
        assertTrue(BillingClient.ownedPurchases.size() == 1);
        assertTrue(Payment.getChargeDetailImmediate("coin_1").contains("\"price_amount_micros\":990000"));

        // The billing flow ends as USER_CANCELED, so the buy fails. Its pay log takes price 0.99
        // and product "Coins" from COIN.
        Payment.Buy(COIN, "PayObj");
        JSONObject fail = new JSONObject(unwrap(next("PayObj.OnFail"), "PayObj.OnFail"));
        assertEquals("coin_1", fail.getString("goodsId"));
        List<JSONObject> logs = waitForPosts("log/sdkPaylog");
        JSONObject payLog = new JSONObject(logs.get(0).getString("pay_data"));
        assertEquals("0.99", payLog.getString("price"));
        assertEquals("Coins", payLog.getString("product"));
        assertTrue(payLog.has("end"));

        // A purchase the test makes with a bad signature is refused by Security.verifyPurchase.
        BillingClient.purchaseByTest(new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"coin_1\",\"purchaseToken\":\"t3\"}", "bad"));
        assertNotNull(next("PayObj.OnFail"));
        // The purchase is refused before any server check is posted.
        assertTrue(server.postsTo("pay/googleBillCheck").isEmpty());
        // It stays owned: the next init consumes it as a missed order, and a second consume finds it gone.
        gp.dealInit(activity);
        assertNotNull(next("SDKLinkUI.GMGMissionOrders(coin_1)"));
        Field help = gp.getClass().getDeclaredField("mHelp");
        help.setAccessible(true);
        final List<Integer> codes = new java.util.ArrayList<Integer>();
        ((BillingClientHelp) help.get(gp)).consumeAsync("t3", (result, token) -> codes.add(result.getResponseCode()));
        assertTrue(until(() -> codes.contains(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)));

        Payment.CheckMulMonthValidate("[{\"code\":\"vip_month\",\"cId\":5},{\"code\":\"vip_year\",\"cId\":6}]", "MonthObj");
        // vip_month is still owned, so its cId 5 is answered. vip_year is neither owned nor in the
        // store.
        assertEquals("MonthObj.OnSuccess(5)", next("MonthObj"));
        Payment.GetChargesDetail("[" + COIN + "]", "DetailObj");
        JSONObject details = new JSONObject(unwrap(next("DetailObj.OnSuccess"), "DetailObj.OnSuccess"));
        // The price "$0.99" comes from the store details, not from COIN's "0.99", and the details
        // are keyed by code.
        assertEquals("$0.99", details.getJSONObject("coin_1").getString("price"));
        assertEquals(3, details.getJSONObject("coin_1").getInt("cIndex"));
    }

    private static String unwrap(String message, String prefix) {
        // Strips "prefix(" and the closing ")". For "PayObj.OnFail({..})" the prefix has 13
        // characters, so the text kept runs from index 14 to length-1. Nothing checks the form
        // first.
        return message.substring(prefix.length() + 1, message.length() - 1);
    }

    private List<JSONObject> waitForPosts(String path) throws Exception {
        // Polls for up to 10 s, idling the main looper every 20 ms so that posted work can run.
        // After a timeout the list may still be empty, and get(0) then throws.
        long end = System.currentTimeMillis() + 10000;
        while (server.postsTo(path).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return server.postsTo(path);
    }
}
