package com.games.gp.sdks.account;

import android.content.Context;
import android.util.Xml;

import com.games.gp.sdks.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * The texts of assets/localize.xml: each <string key="..."> holds one element per language
 * (<en>, <zh>, ...). A key is read in the device language, else in English.
 */
public class LocalizeUtil {
    private static LocalizeUtil instance = null;

    /** key -> (language -> text) */
    private final HashMap<String, HashMap<String, String>> texts = new HashMap<String, HashMap<String, String>>();

    /**
     * null until the two-argument form has read the file.
     */
    public static LocalizeUtil getInstance(Context ctx) {
        return instance;
    }

    /**
     * Reads the whole stream before returning.
     */
    public static LocalizeUtil getInstance(Context ctx, InputStream is) throws Exception {
        LocalizeUtil util = new LocalizeUtil();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        String key = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if ("string".equals(parser.getName())) {
                    // A string element without a key attribute is stored under the null key.
                    key = parser.getAttributeValue(null, "key");
                    // A repeated key starts over and drops the earlier texts.
                    util.texts.put(key, new HashMap<String, String>());
                } else if (key != null) {
                    // nextText leaves the parser on the language element's end tag, so the next
                    // call to next moves past it.
                    util.texts.get(key).put(parser.getName(), parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && "string".equals(parser.getName())) {
                // Elements outside any <string> are skipped, because key is null there.
                key = null;
            }
            event = parser.next();
        }
        // The shared instance is replaced only after the whole file is parsed; a parse error
        // leaves the old one.
        instance = util;
        Logger.i("LocalizeUtil read " + util.texts.size() + " keys");
        return instance;
    }

    /**
     * The text in the device language, else English; null for an unknown key.
     */
    public String getValueByKey(String key) {
        HashMap<String, String> values = texts.get(key);
        if (values == null) {
            return null;
        }
        // Language code only, so zh-CN and zh-TW both read <zh>.
        String value = values.get(Locale.getDefault().getLanguage());
        if (value == null) {
            value = values.get("en");
        }
        return value;
    }
}
