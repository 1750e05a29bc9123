/*
 * Central store for SDK settings and small persistent values. Read-only configuration comes from
 * asset files parsed as Java properties. The encoded cha.chg is decoded through FileUtil and
 * cached on first use by loadCha; chargeConfig.txt is cached by getChargeCache. Mutable values go
 * to the ad_info_file SharedPreferences, opened lazily from the current activity or earlier
 * through InitSp. Payment checks look for classes by name, and the game-count and first-enter
 * helpers build on the stored preference values.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DataCenter {
    /**
     * Process-wide flags held in memory only and lost on restart.
     */
    private static boolean isVideoPlaying = false;
    private static boolean isAdPlaying = false;

    public static void setIsVideoPlaying(boolean val) {
        isVideoPlaying = val;
    }

    public static boolean getIsVideoPlaying() {
        return isVideoPlaying;
    }

    public static void setIsADPlaying(boolean val) {
        isAdPlaying = val;
    }

    public static boolean getIsADPlaying() {
        return isAdPlaying;
    }

    /**
     * True only when the named class loads and both the miPayAppId and miAppKey config values are
     * non-empty.
     */
    public static boolean hasMiPay() {
        boolean hasMiPay = false;
        try {
            // A missing class throws ClassNotFoundException, which lands in the catch and returns
            // false.
            Class.forName("com.xiaomi.gamecenter.sdk.MiCommplatform");
            hasMiPay = true;
        } catch (Exception e) {
            return false;
        }
        String mi1 = GetStringFromConfig("miPayAppId", "");
        String mi2 = GetStringFromConfig("miAppKey", "");
        return hasMiPay && !TextUtils.isEmpty(mi1) && !TextUtils.isEmpty(mi2);
    }

    /**
     * Only the presence of the class is tested; no config value is consulted.
     */
    public static boolean hasOPPOPay(){
        boolean hasOPPOPay = false;
        try {
            Class.forName("com.games.gp.sdks.pay.OPPOPay");
            hasOPPOPay = true;
        } catch (Exception e) {
            hasOPPOPay = false;
        }
        return hasOPPOPay;
    }

    /**
     * False whenever hasMiPay is true; otherwise true only when the channel id equals "9000000",
     * ignoring case.
     */
    public static boolean requestGooglePlayApp(Context context) {
        if (hasMiPay())
            return false;
        String channeId = Utils.getChannelId(context);
        return "9000000".equalsIgnoreCase(channeId);
    }

    public static boolean hasGPPay() {
        String value = GetStringFromConfig("googlePayId", "");
        return !TextUtils.isEmpty(value);
    }

    /**
     * True when Utils returns a non-empty project_id. Both Exception and Error are caught, so a
     * lookup failure yields false.
     */
    public static boolean isFcm(Context context) {
        try {
            String id = Utils.getString(context, "project_id", "");
            return !"".equals(id);
        } catch (Exception e) {
            Logger.e("isFcm>> Excep");
        } catch (Error e) {
            Logger.e("isFcm>> Error");
        }
        return false;
    }

    public static String getGPPublickKey() {
        return GetStringFromConfig("googlePayId", "");
    }

    public static String getAppGuid() {
        return GetStringFromConfig("kochava_appguid", "");
    }

    /**
     * Uses GlobalHelper's activity. Before setCurrentActivity that is null, loadCha fails inside
     * its own catch, the cache stays empty, and the default is returned.
     */
    public static String GetStringFromConfig(String key, String defaultValue) {
        return GetStringFromConfig(GlobalHelper.getmCurrentActivity(), key, defaultValue);
    }

    public static String getGPPublicKey() {
        return "";
    }

    /**
     * Lookups go through the cache that loadCha fills once. A key missing from cha.chg gives
     * defaultValue, and because keys were trimmed when cached, lookup keys must match the trimmed
     * names.
     */
    public static String GetStringFromConfig(Context mContext, String key,
                                             String defaultValue) {
        String value = defaultValue;
        try {
            loadCha(mContext);
            if (cache.containsKey(key)) {
                value = cache.get(key);
            }
            Logger.d(key + " >>>> " + value);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return value;
    }

    /**
     * Any failure, including a missing asset or no current activity, returns the empty string.
     */
    public static String loadDefaultAdConfig() {
        InputStream open = null;
        String adConfig = "";
        try {
            open = GlobalHelper.getmCurrentActivity().getAssets()
                    .open("adDefaultConfig");
            // The first five characters are dropped before FileUtil.readEncrypt decodes the rest;
            // content shorter than five characters throws and falls through to "".
            adConfig = FileUtil.readEncrypt(FileUtil.read(open).substring(5),
                    ~0x10000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when decoding fails.
            if (open != null)
                try {
                    open.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return adConfig;
    }

    /**
     * Returns a new map from an asset parsed as a properties file. A missing asset is caught by
     * the outer catch and yields an empty map; a parse error yields the entries collected up to
     * that point.
     */
    private static HashMap<String, String> loadAssetsConfig(Context mContext, String fileName) {
        HashMap<String, String> cacheMap = new HashMap<>();
        boolean isSuccessful = false;
        try {
            InputStream inputStream = null;
            if (!isSuccessful) {
                inputStream = mContext.getAssets().open(fileName);
            }
            try {
                Properties properties = new Properties();
                properties.load(inputStream);
                inputStream.close();
                Enumeration<Object> mObjects = properties.keys();
                while (mObjects.hasMoreElements()) {
                    String cid = mObjects.nextElement().toString();
                    String price = properties.getProperty(cid);
                    cacheMap.put(cid, price);
                    Logger.i("Unity", cid + " => " + price);
                }
            } catch (Exception e) {
                Logger.i("Unity", "loadAssetsConfig Error: " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheMap;
    }

    private static HashMap<String, String> chargeCache = new HashMap<>();
    /**
     * The asset is read only while the cache is empty, so a file with no entries is reread on
     * every call. The live static map is returned, so changes made by callers persist for all
     * later callers.
     */
    public static HashMap<String, String> getChargeCache(Context context) {
        HashMap<String, String> retMap = null;
        if (chargeCache.isEmpty()) {
            retMap = loadAssetsConfig(context, "chargeConfig.txt");
            chargeCache.putAll(retMap);
        }
        return chargeCache;
    }

    private static HashMap<String, String> cache = new HashMap<>();

    /**
     * Reading is skipped once any entry is cached. If decoding fails or yields no properties, the
     * next call tries again.
     */
    public static void loadCha(Context mContext) {
        if (cache.size() > 0) {
            return;
        }
        try {
            Properties properties = new Properties();
            InputStream is = mContext.getAssets().open("cha.chg");
            // Same encoding as loadDefaultAdConfig: five leading characters are dropped, then
            // FileUtil.readEncrypt decodes the rest.
            String jiamiModel = FileUtil
                    .readEncrypt(FileUtil.read(is).substring(5),
                            ~0x10000);
            // 将数据转换成字节数组流读取函数支持的类型
            InputStream in_withcode = new ByteArrayInputStream(
                    jiamiModel.getBytes("UTF-8"));
            properties.load(in_withcode);
            in_withcode.close();
            Enumeration<?> eumeration2 = properties.propertyNames();
            if (eumeration2 != null && eumeration2.hasMoreElements()) {
                while (eumeration2.hasMoreElements()) {
                    try {
                        String key = eumeration2.nextElement().toString();
                        String value = properties.getProperty(key, "");
                        // Keys and values are trimmed. A failure on one entry is logged and the
                        // loop moves on to the next.
                        cache.put(key.trim(), value.trim());
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences adSpf = null;
    /**
     * Before either GlobalHelper.setCurrentActivity or InitSp has run, the activity is null and
     * this throws. SetIntToSp, GetIntFromSp and SetStringToSp catch that and fall back;
     * GetStringFromSp lets it propagate.
     */
    private static SharedPreferences getAdSpf(){
        if(adSpf == null) {
            adSpf = GlobalHelper.getmCurrentActivity().getSharedPreferences("ad_info_file",
                    Context.MODE_PRIVATE);
        }
        return adSpf;
    }

    /**
     * Opening the same file from an explicit context lets preference access work before any
     * activity is stored; it does nothing once adSpf exists.
     */
    public static void InitSp(Context context){
        if(adSpf == null) {
            adSpf = context.getSharedPreferences("ad_info_file",
                    Context.MODE_PRIVATE);
        }
    }

    public static void SetIntToSp(String key, int value) {
        try {
            adSpf = getAdSpf();
            if(adSpf == null)
                return;
            SharedPreferences.Editor editor = adSpf.edit();
            editor.putInt(key, value);
            // apply writes to disk asynchronously, but the new value is visible to later reads in
            // this process at once.
            editor.apply();
        } catch (Exception e) {

        }
    }

    public static int GetIntFromSp(String key, int defValue) {
        try {
            adSpf = getAdSpf();
            if(adSpf == null)
                return defValue;
            return adSpf.getInt(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static void SetStringToSp(String key, String value) {
        try {
            adSpf = getAdSpf();
            if(adSpf == null)
                return;
            SharedPreferences.Editor editor = adSpf.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetStringFromSp(String key, String defValue) {
        adSpf = getAdSpf();
        if(adSpf == null)
            return defValue;
        return adSpf.getString(key, defValue);
    }

    public static boolean isFirstGame(){
        final String key = "__sdk_game_times__key__";
        int times = DataCenter.GetIntFromSp(key, 0);
        // Counts 0 and 1 both count as a first game. For example, after one addGameTimes the
        // stored value is 1 and this still returns true; after the second it is 2 and returns
        // false.
        if(times <= 1){
            return true;
        }
        return false;
    }

    /**
     * Read-then-write with no locking, so two concurrent calls can both store the same incremented
     * value.
     */
    public static void addGameTimes(){
        final String key = "__sdk_game_times__key__";
        int times = DataCenter.GetIntFromSp(key, 0);
        times += 1;
        DataCenter.SetIntToSp(key, times);
    }

    public static Date getFirstEnterTime(){
        final String key = "__sdk_first_enter_game_time__";
        // SimpleDateFormat uses the default time zone, so the stored string is local time without
        // a zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            // When the key is missing, the current time is formatted and parsed back, so the
            // result is now with milliseconds dropped.
            return format.parse(DataCenter.GetStringFromSp(key, format.format(new Date())));
        } catch (ParseException e){
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Stores the current time only once; any later call finds a non-empty value and returns early.
     */
    public static void setFirstEnter(){
        final String key = "__sdk_first_enter_game_time__";
        String time = DataCenter.GetStringFromSp(key, "");
        if(!"".equalsIgnoreCase(time)){
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DataCenter.SetStringToSp(key, format.format(new Date()));
    }
}
