package com.games.gp.sdks.pay;

/**
 * One goods entry from the game: provider type, product id, name, price text, index, whether it is
 * a subscription, and the callback of the call that carries it.
 */
public class BuyInfo {
    public String payType = "gp";
    public String chargeId = "";
    public String chargeName = "";
    /**
     * The price is kept as text. It starts as "0".
     */
    public String chargePrice = "0";
    /**
     * -1 until an index is set.
     */
    public int chargeIndex = -1;
    public boolean isMonth = false;
    public PayCallback callback = null;
}
