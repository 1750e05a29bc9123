/*
 * Caches each picture in the ad picture folder under a file named by the MD5 of its url, so a
 * given url always maps to the same file. getPic downloads only when that file is absent and then
 * decodes it from disk. A download goes to a ".tmp" sibling and is renamed only when finished, so
 * hasPic does not count a half-written file. All network work blocks the calling thread.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.account.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures once into the ad picture folder and decodes them from there.
 */
public class ImageDownloader {
    public ImageDownloader(Context context) {
    }

    public String getPicPath(String url) {
        // The hash is appended directly to what Sysgetter.getPath returns; no separator is added
        // here.
        return Sysgetter.getPath(Constants.getAdPicPath()) + Tools.MD5(url);
    }

    public boolean hasPic(String url) {
        return new File(getPicPath(url)).exists();
    }

    /** Decodes the picture if it was downloaded before; null otherwise. */
    public Bitmap getPicWithoutDownload(String url) {
        if (!hasPic(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(getPicPath(url));
    }

    /** Downloads the picture unless it is there already, then decodes it; null on failure. */
    public Bitmap getPic(String url) {
        if (!hasPic(url)) {
            download(url);
        }
        return getPicWithoutDownload(url);
    }

    private void download(String url) {
        HttpURLConnection conn = null;
        File tmp = new File(getPicPath(url) + ".tmp");
        try {
            FileUtil.sureDirExists(tmp.getParent());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            // On a non-200 status no file is written, so getPic returns null and the next call
            // tries again.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream is = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            is.close();
            // The picture gets its real name only after the whole body has been written.
            tmp.renameTo(new File(getPicPath(url)));
        } catch (Exception e) {
            Logger.e("download pic fail: " + url + " >> " + e);
            // The partial temp file is removed so that a later attempt starts from nothing.
            tmp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
