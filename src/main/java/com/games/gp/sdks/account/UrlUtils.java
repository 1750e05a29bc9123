package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Makes the links the web pages hand over usable: trimmed, with a scheme.
 */
public class UrlUtils {
    private static UrlUtils instance = null;

    private UrlUtils() {
    }

    /**
     * The context is not used; all callers share one instance.
     */
    public static UrlUtils getInstance(Context context) {
        if (instance == null) {
            instance = new UrlUtils();
        }
        return instance;
    }

    /**
     * "" for null; "http://" is put before a link without a scheme.
     */
    public String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }
}
