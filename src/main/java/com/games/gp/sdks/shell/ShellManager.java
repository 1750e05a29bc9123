/*
 * Keeps a list of promotional items parsed from the stored shellData JSON and passes the launcher
 * into the game hand-off. entryGame reports OBB readability and calls back into the launcher's
 * realEnterGame through its static instance. checkShellData rebuilds the static ShellDatas list
 * through ParseNetData, which also stores display settings and starts image loading.
 * GetAllSmallShells, GetAllBigShells and isPackageInShell read that list, so they find nothing
 * until checkShellData has run. Whether an image is available is tested by loading and recycling
 * the bitmap through GetDrawable.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.games.gp.sdks.DataCenter;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.ImageDownloader;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;
import com.games.gp.sdks.applog.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShellManager {

    /**
     * Filled only by checkShellData and shared by all static readers; it also holds items with no
     * image or with an installed package, and the readers filter those again.
     */
    private static List<ShellItem> ShellDatas = new ArrayList<>();
    private static boolean hasRequestServer = false;

    /**
     * Called from the launcher's MSG_ENTER_GAME_REAL handler after it has checked that instance is
     * not null; guide step -30 records OBB readability, and a failure there does not block entry.
     */
    public static void entryGame(Activity activity) {
        Logger.i("ShellManageUtil entryGame : " + hasRequestServer);
        try {
            boolean isOBBReadable = Utils.checkIsOBBReadable(GlobalHelper.getmCurrentActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", -30);
            jsonObject.put("result", isOBBReadable);
            AppLog.reportSDKEvents("guide", jsonObject.toString());
        } catch (Exception e) {
        }
        realEnterGame(activity);
    }

    private static void realEnterGame(Activity activity) {
        // ShellMainActivity.instance must be set here; the activity passed in is used for the
        // Retry dialog and the launch intent.
        ShellMainActivity.instance.realEnterGame(activity);
    }

    public static boolean checkShellData(Activity activity) {
        try {
            // The list is cleared before parsing, so it stays empty when the stored data is empty
            // or fails to parse.
            ShellDatas.clear();
            List<ShellItem> bigList = new ArrayList<>();
            List<ShellItem> smallList = new ArrayList<>();
            String data = DataCenter.GetStringFromSp("shellData", "");
            Logger.i("shellData is " + data);
            if (!TextUtils.isEmpty(data)) {
                List<ShellItem> list = ParseNetData(activity, data, "1");
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        ShellItem sEntity = list.get(i);
                        ShellDatas.add(sEntity);
                        // Every parsed item is kept in ShellDatas, but only items with a loadable
                        // image whose package is not installed count toward the result.
                        if (HasImage(activity, sEntity) && !Utils.isInstall(activity, sEntity.getPgName())) {
                            Logger.e(sEntity.getIcon() + " add");
                            if (sEntity.isBigImg()) {
                                bigList.add(sEntity);
                            } else {
                                smallList.add(sEntity);
                            }
                        } else {
                            Logger.e(sEntity.getIcon() + " remove");
                        }
                    }
                }
            }
            Logger.e("bigList.size = " + bigList.size());
            Logger.e("smallList.size = " + smallList.size());
            //同时有大图和小图时才返回true
            if (bigList.size() > 0 && smallList.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception or when either group is empty, for example three usable big
        // items and no small ones.
        return false;
    }

    private static void LoadData(final Activity activity) {
    }

    /**
     * Returns null on any parse error, including a missing data object; on success it first stores
     * show_type, cd and show_times in shared preferences, and cd becomes the launcher's
     * autoCloseTime in seconds.
     */
    private static List<ShellItem> ParseNetData(Activity activity, String netData, String who) {
        try {
            JSONObject json = new JSONObject(netData);
            JSONObject dataJson = json.optJSONObject("data");
            DataCenter.SetIntToSp("isShow", dataJson.optInt("show_type", 1));
            DataCenter.SetIntToSp("autoCloseTime", dataJson.optInt("cd", 999));
            DataCenter.SetIntToSp("show_times", dataJson.optInt("show_times", 999));

            JSONObject bigsArray = dataJson.optJSONObject("big_images");
            JSONObject smallsArray = dataJson.optJSONObject("small_images");
            List<ShellItem> list = new ArrayList<>();
            // A big item with an empty package and icon resolves to the bundled asset
            // shell/default_enter.jpg; when that asset loads, it is the only big item and the
            // server's big_images are skipped.
            ShellItem defaultItem = new ShellItem();
            defaultItem.setPgName("");
            defaultItem.setIcon("");
            defaultItem.setBigImg(true);
            boolean hasDefaultImage = HasImage(activity, defaultItem);
            if (hasDefaultImage) {
                list.add(defaultItem);
            }
            if (!hasDefaultImage && null != bigsArray) {
                // Each key of big_images is taken as a package name and its value as the icon; an
                // item whose image is not loaded still joins the list, and getPic is called for
                // its icon.
                Iterator<String> it = bigsArray.keys();
                while (it.hasNext()) {
                    String pkg = it.next();
                    ShellItem item = new ShellItem();
                    item.setPgName(pkg);
                    item.setIcon(bigsArray.optString(pkg, ""));
                    Logger.e("pkg:" + pkg);
                    Logger.e("icon:" + item.getIcon());
                    list.add(item);
                    item.setBigImg(true);
                    if (!HasImage(activity, item)) {
                        ImageDownloader loader = new ImageDownloader(activity);
                        loader.getPic(item.getIcon());
                    }
                }
            }

            if (null != smallsArray) {
                // small_images is read the same way, but it is read whether or not the default
                // image exists.
                Iterator<String> it = smallsArray.keys();
                while (it.hasNext()) {
                    ShellItem item = new ShellItem();
                    item.setPgName(it.next());
                    item.setIcon(smallsArray.getString(item.getPgName()));
                    list.add(item);
                    item.setBigImg(false);
                    if (!HasImage(activity, item)) {
                        ImageDownloader loader = new ImageDownloader(activity);
                        loader.getPic(item.getIcon());
                    }
                }
            }
            return list;
        } catch (Exception ex) {
            Logger.e("Ex：" + ex.getMessage());
            Logger.printStackTrace(ex);
            ex.printStackTrace();
            return null;
        }
    }

    public static Bitmap GetDrawable(Activity activity, ShellItem item) {
        // A big item with an empty icon stands for the bundled default, and an open or decode
        // failure returns null; every other item goes to ImageDownloader.getPic.
        if (item.isBigImg() && TextUtils.isEmpty(item.getIcon())) {//默认图片
            try {
                InputStream is = activity.getAssets().open("shell/default_enter.jpg");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        ImageDownloader loader = new ImageDownloader(activity);
        return loader.getPic(item.getIcon());
    }

    public static boolean HasImage(Activity activity, ShellItem item) {
        // Each check loads the full bitmap and recycles it at once, so every call costs one load
        // and the caller gets no bitmap back.
        Bitmap bitmap = GetDrawable(activity, item);
        boolean hasImg = false;
        if (bitmap != null) {
            hasImg = true;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        Logger.e(item.getIcon() + " ==> " + hasImg);
        return hasImg;
    }

    /**
     * 获取所有小图并按忽略时间排序,此处会去除本地已安装的小图模式
     */
    public static List<ShellItem> GetAllSmallShells(Activity act) {
        // Built again on every call by rechecking images and installs, so results change as images
        // arrive or apps are installed. The sort is ascending by getIgnoreTime: with values 30 and
        // 10, the item with 10 comes first.
        List<ShellItem> items = new ArrayList<>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            if (!item.isBigImg() && HasImage(act, item) && !Utils.isInstall(act, item.getPgName())) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<ShellItem>() {
            @Override
            public int compare(ShellItem lhs, ShellItem rhs) {
                return lhs.getIgnoreTime() - rhs.getIgnoreTime();
            }
        });
        return items;
    }

    public static List<ShellItem> GetAllBigShells(Activity act) {
        // Same filter as for small items, applied to big ones, and kept in ShellDatas order with
        // no sort.
        List<ShellItem> items = new ArrayList<>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            if (item.isBigImg() && HasImage(act, item) && !Utils.isInstall(act, item.getPgName())) {
                items.add(item);
            }
        }

        return items;
    }

    public static boolean isPackageInShell(String pkgName) {
        // Returns true at the first match in ShellDatas and false when the list is empty, for
        // example before checkShellData has run.
        List<ShellItem> items = new ArrayList<>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            // The stored package name must equal pkgName.
            if (item.getPgName().equals(pkgName)) {
                return true;
            } else {
                items.add(item);
            }
        }
        return false;
    }
}
