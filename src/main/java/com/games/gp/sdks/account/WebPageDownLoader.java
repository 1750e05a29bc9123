/*
 * Checks the web page folder for an already downloaded zip of a page and, when it is there,
 * unpacks it in place and deletes the archive. No download happens here: the boolean only reports
 * whether the archive was found locally.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Constants;
import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.Sysgetter;

import java.io.File;

public class WebPageDownLoader {
    /**
     * 返回true表示已经有了这个文件在本地，false表示本地没有这个文件
     */
    public static boolean getWebPage(Context mContext, String pageUrl) {
        // The archive is looked up by the file name taken from the URL. After a successful check
        // it is deleted, so a second call with the same URL returns false unless the zip is
        // fetched again.
        String pagePath = getWebPagePath(mContext);
        FileUtil.sureDirExists(pagePath);
        String pageName = FileUtil.getFileNameFromDownloadUrl(pageUrl);
        String curPagePath = pagePath + pageName;
        File pageFile = new File(curPagePath);
        if (pageFile.exists()) {
            FileUtil.Unzip(curPagePath, pagePath);
            delZip(mContext, pageUrl);
            return true;
        } else {
            return false;
        }
    }

    // 获取web页的保存路径
    public static String getWebPagePath(Context mContext) {
        // The page file name is appended to this path with no separator added between them.
        String pagePath = Constants.getWebPagePath();
        return Sysgetter.getPath(pagePath);
    }

    // 删除zip文件
    private static void delZip(Context mContext, String pageUrl) {
        String pagePath = getWebPagePath(mContext);
        FileUtil.sureDirExists(pagePath);
        String pageName = FileUtil.getFileNameFromDownloadUrl(pageUrl);
        String curPagePath = pagePath + pageName;
        File pageFile = new File(curPagePath);
        if (pageFile.exists()) {
            pageFile.delete();
        }
    }
}
