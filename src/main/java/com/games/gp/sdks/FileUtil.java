package com.games.gp.sdks;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Text, JSON and zip file helpers.
 */
public class FileUtil {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String read(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 only at the end of the stream; len can be smaller than the buffer,
            // so only len bytes are copied.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closed on success and on failure; a close error is ignored.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The encrypted configuration is decoded by nothing here: this returns an empty text.
     */
    public static String readEncrypt(String text, int key) {
        return "";
    }

    /** Returns the file's text, or "" when it cannot be read. */
    public static String readFile(File file) {
        try {
            // A missing file throws here before read runs, which gives "".
            return read(new FileInputStream(file));
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeFile(File file, String content) {
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            // A bare file name has no parent, so nothing is created for it.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Replaces any earlier content; failures are only printed and the caller is not told.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Returns the file's JSON object, or null when the file is missing or not a JSON object. */
    public static JSONObject readJSONObject(File file) {
        try {
            if (!file.exists()) {
                return null;
            }
            // Empty or invalid text throws here, which gives null.
            return new JSONObject(readFile(file));
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeJSONObject(String path, JSONObject json) {
        writeFile(new File(path), json.toString());
    }

    /** Returns the file's JSON array, or null when the file is missing or not a JSON array. */
    public static JSONArray readJSONArray(File file) {
        try {
            if (!file.exists()) {
                return null;
            }
            return new JSONArray(readFile(file));
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeJSONArray(String path, JSONArray json) {
        writeFile(new File(path), json.toString());
    }

    public static void sureDirExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** The last path segment of the url, without its query. */
    public static String getFileNameFromDownloadUrl(String url) {
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        // With no slash, lastIndexOf gives -1, so the whole name is kept.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** Unpacks the zip file into dir. */
    public static void Unzip(String zipPath, String dir) {
        try {
            unzipStream(new FileInputStream(zipPath), dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Unpacks the zip asset into dir. */
    public static void unZip(Context context, String assetZip, String dir) {
        try {
            unzipStream(context.getAssets().open(assetZip), dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unzipStream(InputStream in, String dir) throws Exception {
        File root = new File(dir);
        ZipInputStream zis = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are paths relative to dir; directory entries only create folders.
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before its folder's own entry, so the parent is made each
                // time.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                int len;
                // zis.read returns -1 at the end of the current entry, not of the whole zip.
                while ((len = zis.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.close();
            }
        } finally {
            // Closing the zip stream also closes the file or asset stream under it.
            zis.close();
        }
    }
}
