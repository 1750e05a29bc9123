/*
 * Reads device facts for the SDK through system services taken from GlobalHelper's current
 * activity: display metrics, a coarse connection type, a 2G check, a network class label with its
 * type code, and a storage path. The display and network lookups catch their own failures and
 * return a fallback such as default metrics, -1, false or Unknown. getPath builds on
 * getSDCardPathOnly and falls back to the app's internal data directory.
 */
package com.games.gp.sdks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Sysgetter {
    /**
     * Every service lookup goes through this method; when no current activity is set, the two
     * manager helpers below catch the failure and return null.
     */
    private static Activity getAct() {
        return GlobalHelper.getmCurrentActivity();
    }

    private static WindowManager getWindowMgr() {
        try {
            return (WindowManager) getAct().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ConnectivityManager getConnectivityMgr() {
        try {
            return (ConnectivityManager) getAct().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        // Returned even on failure, so a caller that has no window manager gets default metrics
        // with zero sizes.
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager mWM = getWindowMgr();
            if (mWM == null) {
                return dm;
            }
            mWM.getDefaultDisplay().getMetrics(dm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dm;
    }

    public static int getNetType() {
        try {
            ConnectivityManager connectivity = getConnectivityMgr();
            if (connectivity == null) {
                return -1;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns 1 for Wi-Fi and 2 for any other available connection type, and -1 when there
            // is no manager, no available network or an error.
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;//net_work_wifi
                }
                return 2;//net_work_mobile
            }

            return -1;
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    /**
     * 是否走的2G网络
     */
    public static boolean is2GNet(Context context) {
        try {
            // A null manager fails inside the try and, like any other error, ends in false.
            ConnectivityManager connectivity = getConnectivityMgr();
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isAvailable())
                return false;

            boolean result = false;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = false;
            } else {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = mTelephonyManager.getNetworkType();
                // Only these five telephony types count as 2G; a Wi-Fi connection is never
                // reported as 2G, whatever the radio says.
                if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                        || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || networkType == TelephonyManager.NETWORK_TYPE_IDEN
                ) {
                    result = true;
                }
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static String[] getNetworkClass(Context context) {
        String info = "Unknown";
        // The code stays -1 only if an exception stops the lookup before a type is read; -2 means
        // no connectivity manager and -3 means no available network.
        int networkType = -1;
        try {
            ConnectivityManager connectivity = getConnectivityMgr();
            if (connectivity == null) {
                networkType = -2;
            } else {
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network != null && network.isAvailable()) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The telephony type is read even on Wi-Fi, so the returned code describes the
                    // cellular radio while the label says WIFI.
                    networkType = mTelephonyManager.getNetworkType();
                    if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                        info = "WIFI";
                    } else {
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                info = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                info = "Unknown";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                info = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                info = "4G";
                                break;
                            default:
                                info = "Unknown";
                                break;
                        }
                    }
                } else {
                    networkType = -3;
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        // Always two elements, the label and then the code as a string; e.g. an LTE connection
        // gives 4G together with the LTE type number.
        String[] result = new String[2];
        result[0] = info;
        result[1] = networkType + "";
        return result;
    }

    static public boolean isNetWorking() {
        try {
            ConnectivityManager cwjManager = getConnectivityMgr();
            if (cwjManager == null) {
                return false;
            }
            NetworkInfo binfo = cwjManager.getActiveNetworkInfo();
            return binfo != null && binfo.isAvailable();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 检查是否存在SDCard
     */
    public static final boolean hasSdCard(Activity activity) {
        // Returns true only for the fully mounted state; read-only and all other states count as
        // no card.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSDCardPathOnly(String packName) {
        String path = "";

        if (hasSdCard(getAct())) {
            // With storage permission the folder goes under the storage root; without it, under
            // the app's own external files directory. Example: packName abc gives that directory
            // followed by /abc.
            if (PermissionUtils.hasStoragePermission(getAct())) {
                path = Environment.getExternalStorageDirectory().getPath();
            } else {
                path = getAct().getExternalFilesDir("").getPath();
            }
            path += "/" + packName;
        }

        return path;
    }

    static public String getPath(String packName) {
        String path = getSDCardPathOnly(packName);
        // An empty path means no card is mounted, so the folder goes under the app's internal data
        // directory instead.
        if ("".equals(path)) {
            path = getAct().getApplicationInfo().dataDir + "/" + packName;
        }
        return path;
    }
}
