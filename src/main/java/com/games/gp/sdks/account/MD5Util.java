/*
 * Streams the file through an 8 KB buffer into an MD5 digest and renders the 16 digest bytes as
 * lowercase hex.
 */
package com.games.gp.sdks.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's content.
 */
public class MD5Util {

    /**
     * 32 lowercase hex characters; throws when the file cannot be read.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // A missing MD5 provider comes out as the same checked IOException as a read failure,
            // so callers catch one type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // The & 0xFF keeps a negative byte such as -1 from sign-extending, so it prints as
            // "ff".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
