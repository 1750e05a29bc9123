package com.games.gp.sdks.exit;

import org.json.JSONObject;

/**
 * One exit promotion entry: its id, the link it opens (a web address or a package name) and its
 * picture.
 */
public class ExitPushItem {
    public int id;
    public String linkUrl;
    public String imgUrl;

    /** Returns null when there is no entry object. */
    public static ExitPushItem Parse(int id, JSONObject json) {
        // The id comes from the caller, not from the JSON.
        if (json == null) return null;
        ExitPushItem item = new ExitPushItem();
        item.id = id;
        // Missing keys give "", so linkUrl and imgUrl are never null after Parse.
        item.linkUrl = json.optString("link", "");
        item.imgUrl = json.optString("img", "");
        return item;
    }
}
