/*
 * Builds account requests to the game server and turns the replies into User objects. quickReg and
 * login both go through postAccount, which adds the utm channel fields, posts the JSON body with
 * GPHttp and parses the reply head. The account body is parsed only when the head reports a
 * positive status, and that parsing also copies registration time, server time and client ip into
 * shared global state. login first gathers per-device counters kept in the package's
 * SharedPreferences, reading today's login count before getLoginDays updates the stored counters.
 * Failures are logged and come back as null or an empty string rather than as exceptions.
 */
package com.games.gp.sdks.account;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GPHttp;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class UserNet extends BaseNet {

    private static final String PARAM_ID = "id";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_NICKNAME = "nickname";
    private static final String REG_TIME = "regTime";
    private static final String LOGIN_TIME = "time";

    private JSONObject getRegExtraParams() {
        return new JSONObject();
    }

    /**
     * Registers with an empty extra body, so the request carries only the utm fields that
     * postAccount adds. Returns null when the URL lookup or the post throws.
     */
    public Protocol<User> quickReg() {
        try {
            String urlPath = URLConfig.getUrlQuickReg();
            return postAccount(urlPath, getRegExtraParams());
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return null;
    }

    /**
     * 计算两个日期相差的天数.
     *
     * @return 返回值为：相差多少天
     */
    public static int differentDays(Date date1, Date date2) {
        // Compares calendar days only, in the default time zone, so the time of day is ignored:
        // 23:59 on one day and 00:01 the next differ by 1. Example: 31 Dec 2023 (day 365) to 1 Jan
        // 2024 (day 1) adds 365 for the non-leap 2023, giving 1 - 365 + 365 = 1.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 > year2) { // date2 in an earlier year: the same count, negative
            return -differentDays(date2, date1);
        }
        if (year1 != year2) // 不同年
        {
            int timeDistance = 0;
            // Counts from year1 up to year2; an earlier year2 was turned round above.
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: 2000 and 2024 add 366, while 1900 and 2023 add 365.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
                {
                    timeDistance += 366;
                } else // 不是闰年
                {
                    timeDistance += 365;
                }
            }

            return day2 - day1 + timeDistance;
        } else // 同一年
        {
            return day2 - day1;
        }
    }


    /**
     * 获取fbid （从Facebook应用的AttributionIdProvider读取aid）
     */
    public String getFbId(Context context) {
        // Returns an empty string when there is no resolver, when the query yields no cursor or no
        // row, or when any step throws, since ret is still empty in that last case. Only the aid
        // column of the first row is read.
        String ret = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return "";
            }
            String[] colmuns = {"aid"};
            Cursor cursor = contentResolver.query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), colmuns, null, null, null);
            if (cursor == null) {
                return "";
            }
            if (!cursor.moveToFirst()) {
                return "";
            }
            ret = cursor.getString(cursor.getColumnIndex("aid"));
            Logger.e("fbId==" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取累计登入天数，并记录本次登入
     *
     */
    private int getLoginDays(Context context) {
        int loginDays = 0;
        try {
            // Uses the preferences file named after the app package, and the same keys that
            // getLoginTimesToday reads.
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            final String loginDayKey = "loginDays_sdk_";
            final String loginTimesKey = "loginTimes_sdk_";
            loginDays = sp.getInt(loginDayKey, 0);
            int times = sp.getInt(loginTimesKey, 0);
            // The counter goes up on every call and starts again at 1 on the first call of a day.
            times += 1; // 每次获取，加1
            Date now = new Date();
            // Date.getYear counts from 1900 and getMonth from 0, so 5 March 2024 gives "124_2_5".
            // The string only has to match itself from one call to the next.
            String today = now.getYear() + "_" + now.getMonth() + "_" + now.getDate();
            final String key = "last_login_day_";
            String value = sp.getString(key, "");
            SharedPreferences.Editor editor = sp.edit();
            // On the first call of a new day the total day count grows by one and the stored day
            // moves to today. On later calls that day only the times counter changes, so loginDays
            // is returned unchanged.
            if (!today.equals(value)) {
                times = 1;
                loginDays += 1;
                editor.putString(key, today);
                editor.putInt(loginDayKey, loginDays);
            }
            editor.putInt(loginTimesKey, times);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginDays;
    }

    /**
     * 获取记录的登入次数，出错时返回1
     *
     */
    private int getLoginTimesToday(Context context) {
        int value = 1;
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            final String loginTimesKey = "loginTimes_sdk_";
            // Read before getLoginDays increments it in login, so the value sent is the count from
            // before this login; logins of an earlier day count 0.
            Date now = new Date();
            String today = now.getYear() + "_" + now.getMonth() + "_" + now.getDate();
            value = today.equals(sp.getString("last_login_day_", "")) ? sp.getInt(loginTimesKey, 0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Protocol<User> login(final String username) {
        try {
            Context mContext = GlobalHelper.getmCurrentActivity();
            JSONObject params = new JSONObject();
            params.put("username", username);
            params.put("times", "" + getLoginTimesToday(mContext));
            params.put("loginDays", "" + getLoginDays(mContext));//累计登入天数
            params.put("fbId", getFbId(mContext));


            params.put("utm_source", GlobalHelper.getChannelSource("utm_source"));
            params.put("utm_medium", GlobalHelper.getChannelSource("utm_medium"));
            params.put("utm_term", GlobalHelper.getChannelSource("utm_term"));
            params.put("utm_content", GlobalHelper.getChannelSource("utm_content"));
            params.put("utm_campaign", GlobalHelper.getChannelSource("utm_campaign"));

            // Kept in its own try so that a failure here only leaves out the fcm key instead of
            // aborting the whole login.
            try {
                params.put("fcm", DataCenter.isFcm(mContext) ? "1" : "0");
            } catch (Exception e) {
            }

            params.put("channel", "" + 1);
            String urlPath = URLConfig.getUrlUserLogin();
            return postAccount(urlPath, params);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Adds the five utm fields to the caller's params object, changing it in place, then posts it
     * and wraps the reply. If the head is missing or its status is 0 or below, the Protocol has
     * only its head set. A network error or a reply that is not JSON returns null.
     */
    private Protocol<User> postAccount(String urlPath, JSONObject params) {
        try {
            //utm 相关数据参数
            params.put("utm_source", GlobalHelper.getChannelSource("utm_source"));
            params.put("utm_medium", GlobalHelper.getChannelSource("utm_medium"));
            params.put("utm_term", GlobalHelper.getChannelSource("utm_term"));
            params.put("utm_content", GlobalHelper.getChannelSource("utm_content"));
            params.put("utm_campaign", GlobalHelper.getChannelSource("utm_campaign"));

            String data = GPHttp.postString(urlPath, "", params);
            JSONObject resJson = new JSONObject(data);
            Logger.d("login - result " + resJson.toString());
            Protocol<User> protocol = new Protocol<User>();
            protocol.head = parseProtocolHead(resJson);
            if (protocol.head != null && protocol.head.status > 0) {
                protocol.body = parseAccountFromJson(resJson);
            }
            return protocol;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Reads the account fields from the top level of the reply. id takes priority over uid, and
     * absent keys leave the User defaults. regTime and time are also written to Global, and a
     * non-empty ip is stored through DataCenter, so a parse changes state that other code reads. A
     * key of the wrong type throws and the whole result becomes null, but any Global values set
     * before that point stay.
     */
    private User parseAccountFromJson(JSONObject resJson) {
        try {
            User account = new User();
            if (resJson.has(PARAM_ID)) {
                account.uid = resJson.getInt(PARAM_ID);
            } else if (resJson.has(PARAM_UID)) {
                account.uid = resJson.getInt(PARAM_UID);
            }
            if (resJson.has(PARAM_USERNAME)) {
                account.username = resJson.getString(PARAM_USERNAME);
            }
            if (resJson.has(PARAM_NICKNAME)) {
                account.nickname = resJson.getString(PARAM_NICKNAME);
            }
            if (resJson.has(REG_TIME)) {
                account.regTime = resJson.getLong(REG_TIME);
                Global.regTime = resJson.getLong(REG_TIME);
            }
            if (resJson.has(LOGIN_TIME)) {
                Global.curTime = resJson.getLong(LOGIN_TIME);
            }
            String ip = resJson.optString("ip", "");
            if (!TextUtils.isEmpty(ip)) {
                DataCenter.SetStringToSp("__ip__", ip);
            }
            return account;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Returns the raw server reply without parsing it, or an empty string when building or sending
     * the request throws.
     */
    public String updateUser(String nickName, String phoneNumber, String token) {
        try {
            JSONObject params = new JSONObject();
            params.put("nickname", nickName);
            params.put("phone", phoneNumber);
            params.put("token", token);
            return GPHttp.postString(URLConfig.getUrlUpdateUser(), "", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
