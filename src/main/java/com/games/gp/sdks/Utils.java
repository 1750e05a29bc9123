/*
 * Static helpers the SDK uses around the host game: reading the game and channel identifiers from
 * an encoded asset, querying package, version and manifest metadata, looking up resources,
 * converting units, showing dialogs, launching intents and hiding system bars. The identifiers are
 * cached in the gameid and chanid statics once a non-empty value is read. A tester marker file
 * lets the game id come from a value saved in shared preferences instead. Several methods use
 * GlobalHelper's current activity or post work to the UI thread through GlobalHelper, so they need
 * that activity to be set. Many failures are caught and turned into defaults such as empty
 * strings, -1 or false.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class Utils {

    private static int log_Flag = -1;
    public static boolean isSendTestLog() {
        // True only when that package is installed, checked with the package manager of
        // GlobalHelper's current activity.
        return isInstall(GlobalHelper.getmCurrentActivity(),"com.obtalor.log.test");
    }

    public static String getChannelId(Context mContext) {
        return getChannelId(mContext, "unknown");
    }

    /**
     * Delegates to getCid and turns any exception into an empty string.
     */
    public static String getChannelId(Context mContext, String packName) {
        try {
            return getCid(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getGameId, but any exception from it yields null.
     */
    public static String getAppId(Context mContext) {
        try {
            return getGameId(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * In tester mode the cached id is overwritten on every call by the appId stored in the
     * preferences file named after the package. If that value is empty, or tester mode is off and
     * the cache is empty, the gameId property from the encoded asset fills the cache. For example,
     * a tester with a saved appId of "123" gets "123" without the asset being read.
     */
    public static String getGameId(Context mContext) {

        if (isTester()) {
            SharedPreferences bf = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            gameid = bf.getString("appId", "");
            Log.e("Unity", "当前使用非打包appId:" + gameid);
        }

        if (TextUtils.isEmpty(gameid)) {
            // The asset is decoded only while the cached id is empty; once it is set, later
            // non-tester calls return the cache directly.
            gameid = getProperties(mContext).getProperty("gameId");
        }
        return gameid;
    }

    /**
     * Lazily caches channelId from the encoded asset. An empty result leaves the cache empty, so
     * the next call reads the asset again.
     */
    public static String getCid(Context mContext) {
        if (TextUtils.isEmpty(chanid)) {
            chanid = getProperties(mContext).getProperty("channelId");
        }
        return chanid;
    }

    /**
     * Shared caches for getGameId and getCid; an empty string means not loaded yet.
     */
    private static String gameid = "";
    private static String chanid = "";

    /**
     * Tester mode means the marker file at the path Sysgetter resolves can be read and is
     * non-empty. A missing file, a read error or empty content all give false.
     */
    public static boolean isTester() {
        try{
            File file = new File(Sysgetter.getPath(".aa/aa/aa/cc.txt"));
            String content = FileUtil.readFile(file);
            if(TextUtils.isEmpty(content)){
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Shows msg as a long toast only when lt.txt exists at the external storage root and a current
     * activity is set. The toast is posted to the UI thread, so callers need not be on it.
     */
    public static void tryShowTestToast(final String msg){

        try {
            File f = new File(Environment.getExternalStorageDirectory(), "lt.txt");
            if (!f.exists())
                return;

            final Activity activity = GlobalHelper.getmCurrentActivity();
            if (activity == null)
                return;
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The storage permission check applies only when isImportGame matches the app id.
     */
    public static boolean isCheckStoragePermission(Context mContext) {
        return isImportGame(mContext);
    }

    /**
     * 重要游戏
     * */
    public static boolean isImportGame(Context mContext) {
        // Starts at 0, so a null or non-numeric app id fails the comparison below instead of
        // throwing.
        int gamesid = 0;
        try {
            gamesid = Integer.parseInt(getAppId(mContext));
        } catch (Exception e) {

        }
        return (gamesid == 100100);
    }

    /**
     * Checks the main expansion file named from the current version code and package. For version
     * 12 the path is Android/obb/<package>/main.12.<package>.obb under external storage. A version
     * lookup failure puts -1 into the name.
     */
    public static boolean checkIsOBBReadable(Context mContext){


        int verCode = Utils.getVersionCode(mContext);

        String obbFileName = "main." + verCode + "." + mContext.getPackageName() + ".obb";
        String path = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + mContext.getPackageName() + "/" + obbFileName).getAbsolutePath();

        boolean canRead = false;
        FileInputStream fis = null;
        try {

            // Opening throws for a missing or unreadable file; the error is logged and canRead
            // stays false.
            fis  =  new FileInputStream(path);
            canRead = (fis.available() > 0);  //avaiable > 0 使用于安卓系统  读取obb 成功


        } catch( Exception e ) {
            Log.i("Unity",path+" ==> "+e.getMessage());
        }finally {

            // Closing is attempted in every case and its errors are swallowed, so they cannot
            // change the result.
            try{
                if (fis!=null)
                    fis.close();
            }catch (Exception e){}

        }

        Log.i("Unity",path+" ==> "+canRead);


        return canRead;


    }

    /**
     * Reads the cha.chg asset, drops its first five characters, and passes the rest through
     * FileUtil.readEncrypt with a fixed numeric argument. The output is then parsed as UTF-8
     * properties text. Any failing step makes the method return null.
     */
    private static Properties getProperties(Context mContext) {
        try {
            InputStream is = mContext.getAssets().open("cha.chg");
            Properties p = new Properties();

            String id = FileUtil.read(is);
            id = id.substring(5);
            id =  FileUtil.readEncrypt(id, -65537);
            InputStream in_withcode = new ByteArrayInputStream(id.getBytes("UTF-8"));
            p.load(in_withcode);

            in_withcode.close();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isInstallGooglePlay(Context mContext) {
        return isInstall(mContext, "com.android.vending");
    }

    /**
     * Any suffix after '&' is stripped first. getPackageInfo throws for a package that is not
     * installed, and that is caught and reported as false.
     */
    public static boolean isInstall(Context mContext, String pkg) {
        try {
            String packageName = getRealPackageName(pkg);

            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            if (packInfo != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the text before the first '&': "pkg&ref" gives "pkg", and a string without '&' comes
     * back unchanged. pkg must not be null.
     */
    public static String getRealPackageName(String pkg) {
        if (pkg.contains("&"))
            return pkg.substring(0, pkg.indexOf("&"));
        return pkg;
    }

    /**
     * Writes into the private file_infos preferences that getInfo reads. apply() updates the
     * in-memory values at once and saves to disk in the background.
     */
    public static final void saveInfo(Context mContext, String key, String valule) {
        SharedPreferences sp = mContext.getSharedPreferences("file_infos",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, valule);
        editor.apply();
    }

    public static final String getInfo(Context mContext, String key,
                                       String defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences("file_infos",
                Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }



    /**
     * Returns the app's versionName, or an empty string when the package lookup throws.
     */
    public static final String getVersion(Context context) {

        String name = "";
        PackageManager mg = context.getPackageManager();
        try {
            PackageInfo info = mg.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return name;
    }

    /**
     * -1 signals that the lookup failed; checkIsOBBReadable embeds whatever this returns in the
     * expansion file name.
     */
    public static final int getVersionCode(Context context) {
        int code = -1;
        PackageManager mg = context.getPackageManager();
        try {
            PackageInfo info = mg.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return code;
    }

    /**
     * Looks up the manifest label through its resource id. A label written as literal text has
     * labelRes 0, so getString throws; that is caught and yields an empty string.
     */
    public static final String getAppName(Context context) {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            int labelRes = packageInfo.applicationInfo.labelRes;

            name = context.getResources().getString(labelRes);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return name;
    }

    /**
     * Version code of any installed package, or -1 when the package is not found.
     */
    public static final int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return versionCode;
    }

    /**
     * A missing application info, metadata bundle or key each fall back to defValue. A key whose
     * value is not a boolean makes getBoolean return false rather than defValue.
     */
    public static boolean getMetaDataBool(Context ctx, String key, boolean defValue) {
        try {
            ApplicationInfo appInfos = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfos == null)
                return defValue;

            if (appInfos.metaData == null)
                return defValue;

            if (!appInfos.metaData.containsKey(key))
                return defValue;

            return appInfos.metaData.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defValue;
    }

    /**
     * Absent data yields an empty string. A key holding a non-string value, such as a number
     * written in the manifest, makes getString return null.
     */
    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo appInfos = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfos == null)
                return "";

            if (appInfos.metaData == null)
                return "";

            if (!appInfos.metaData.containsKey(key))
                return "";

            return appInfos.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Adds only the keys present in the target package's metadata, so the map can hold fewer
     * entries than keys. An unknown package yields an empty map.
     */
    public static HashMap<String, String> getMetaData(Context context, String packageName, ArrayList<String> keys) {
        HashMap<String, String> result = new HashMap<String, String>();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = pInfo.applicationInfo.metaData;
            if (metaData != null) {
                for (int i = 0, len = keys.size(); i < len; i++) {
                    String key = keys.get(i);
                    if (metaData.containsKey(key)) {
                        String value = metaData.getString(key);
                        result.put(key, value);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void Alert(Activity act, String content) {
        AlertDialog.Builder bld = new AlertDialog.Builder(act);
        bld.setMessage(content);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Returns 0 when no resource with that name and type exists in the app package; getString and
     * getDrawable use 0 to fall back to their defaults.
     */
    public static int getId(Context ctx, String name, String defType) {
        return ctx.getResources().getIdentifier(name, defType,
                ctx.getPackageName());
    }

    public static String getString(Context ctx, String name, String defVal) {
        int res = getId(ctx, name, "string");
        if (res == 0)
            return defVal;
        else
            return ctx.getResources().getString(res);
    }

    public static Drawable getDrawable(Context ctx, String name,
                                       Drawable defVal) {
        int res = getId(ctx, name, "drawable");
        if (res == 0)
            return defVal;
        else
            return ctx.getResources().getDrawable(res);
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
     * 0.5, giving 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 28px at density 2.75 is 10.18 + 0.5, truncated
        // to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setViewColorDrawable(View view, int normal) {
        try {

            // The pressed and window-focused states get a fixed blue, while every other state uses
            // the given color.
            view.setBackgroundDrawable(getStateDrawable(new ColorDrawable(
                            normal),
                    new ColorDrawable(Color.argb(0xFF, 0x37, 0x78, 0xe6)),
                    new ColorDrawable(Color.argb(0xFF, 0x37, 0x78, 0xe6))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StateListDrawable uses the first entry whose required states all match, so order matters.
     * Pressed-and-enabled is tested before the plain enabled entries, and the empty state set at
     * the end matches anything left.
     */
    public static Drawable getStateDrawable(Drawable normal, Drawable press,
                                            Drawable focuse) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, press);
        bg.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, normal);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{android.R.attr.state_focused}, normal);
        bg.addState(new int[]{android.R.attr.state_window_focused}, focuse);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Copies each bundle value into a JSON object by reading it as a string, then logs the JSON
     * through Logger.e. Non-string values read as null, and put removes the key for null, so they
     * are left out.
     */
    public static void sendParamToGame(Context context, Bundle b) {

        if (b != null) {
            JSONObject json = new JSONObject();
            Iterator<String> it = b.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    json.put(k, b.getString(k));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.e("Send to Game:" + json.toString());
        }
    }

    public static void showTipsDialog(final String message) {
        // Posted to the UI thread so callers on any thread can use it. Back presses and outside
        // touches are disabled, so only the Confirm button closes the dialog.
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalHelper.getmCurrentActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);




                builder.setTitle("Tips");
                builder.setMessage(message);
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * An empty pkg leaves the choice of app to the system. Any launch failure, such as no matching
     * handler, is caught and printed.
     */
    public static void startIntent(Context context, Uri uri, String pkg) {
        try {
            Intent browIndent = new Intent("android.intent.action.VIEW", uri);
            // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-activity context.
            browIndent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!pkg.equals("")) {
                browIndent.setPackage(pkg);
            }
            context.startActivity(browIndent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callWebBrowser(Context mContext, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        // When the Play Store app is installed the URL is sent to it; otherwise the system picks
        // any matching handler.
        if (Utils.isInstall(mContext, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        mContext.startActivity(intent);
    }


    /**
     * Reads the first line of /proc/meminfo, which looks like "MemTotal: 3867492 kB". It takes the
     * second whitespace-separated field and divides by 1024 with integer division, so that line
     * returns 3776. An IOException leaves the result at 0.
     */
    public static long getTotalMemory(Context mContext) {

        String memInfoPath = "/proc/meminfo";// 系统内存信息文件

        String firstLine;

        String[] fields;

        long initial_memory = 0;



        try {

            FileReader fileReader = new FileReader(memInfoPath);

            BufferedReader reader = new BufferedReader(fileReader,

                    8192);

            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小



            fields = firstLine.split("\\s+");



            // 获得系统总内存，单位KB
            initial_memory = Integer.valueOf(fields[1]).intValue();

            reader.close();



        } catch (IOException e) {

            e.printStackTrace();

        }

        return initial_memory/1024;

    }

    public static void hideBottomUIMenu(Window win) {

        try{
            // API 12 to 18 lack immersive flags, so the bars are only hidden; API 11 and below are
            // left unchanged.
            if(Build.VERSION.SDK_INT>11&&Build.VERSION.SDK_INT<19) { // lower api
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                // IMMERSIVE_STICKY, available from API 19, hides the bars again automatically
                // after a swipe shows them for a moment.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                win.getDecorView().setSystemUiVisibility(uiOptions);
            }
        }catch (Exception e){

        }


    }

    /**
     * The callback receives true for the ok button and false for cancel. Back presses and outside
     * touches are disabled, so a result comes only from a button press.
     */
    public static void showConfirmDialog(final Context context, final String title, final String message, final String ok, final String cancel, final Action<Boolean> callback) {
        GlobalHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                });
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Returns the first install time in milliseconds since the epoch as a decimal string, or an
     * empty string if the package lookup fails.
     */
    public static String getFirstInstallTime() {
        try {
            PackageManager p = GlobalHelper.getmCurrentActivity().getApplicationContext().getPackageManager();
            PackageInfo packageInfo = p.getPackageInfo(GlobalHelper.getmCurrentActivity().getPackageName(), 0);

            return packageInfo.firstInstallTime + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only when Google Play services reports SUCCESS for the current activity; services that
     * are missing, outdated or disabled all give false.
     */
    public static boolean isHaveGoogleService() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return (api.isGooglePlayServicesAvailable(GlobalHelper.getmCurrentActivity()))==ConnectionResult.SUCCESS;

    }




}
