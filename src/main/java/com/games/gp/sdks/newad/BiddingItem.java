package com.games.gp.sdks.newad;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;

/**
 * One ad slot the game bids on: channel ("plat"), ad type ("type", a PushType number), the
 * channel's app id and key, the ad unit ("appUnit") and, for banners, whether it sits at the bottom.
 */
public class BiddingItem {
    /**
     * Every field has a default, so a partial or failed parse still gives a usable item.
     */
    public ChannelType plat = ChannelType.Null;
    public PushType type = PushType.Null;
    public String appId = "";
    public String appKey = "";
    public String appUnit = "";
    /**
     * Banners sit at the bottom unless the JSON says otherwise.
     */
    public boolean bottom = true;

    /**
     * Text that is not a JSON object is logged and gives an item of channel and type Null.
     */
    public static BiddingItem parse(String info) {
        // Created before parsing so that a failure still returns an item. Fields read before the
        // failure keep their values, and the rest keep their defaults.
        BiddingItem item = new BiddingItem();
        try {
            JSONObject json = new JSONObject(info);
            item.plat = ChannelType.paresType(json.optString("plat", ""));
            // A missing "type" reads as 0.
            item.type = PushType.Parse(json.optInt("type", 0));
            item.appId = json.optString("appId", "");
            item.appKey = json.optString("appKey", "");
            item.appUnit = json.optString("appUnit", "");
            item.bottom = json.optBoolean("bottom", true);
        } catch (Exception e) {
            Logger.e("BiddingItem parse error: " + info);
        }
        return item;
    }
}
