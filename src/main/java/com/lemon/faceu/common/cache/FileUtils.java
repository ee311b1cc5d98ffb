package com.lemon.faceu.common.cache;

import android.net.Uri;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: paths as Uris, MD5 of a file's content, deleting files and directories.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * A string that has a scheme is parsed as it is; a plain path becomes a file Uri of that path.
     */
    public static Uri toUri(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null) {
            return uri;
        }
        return new Uri.Builder().scheme("file").path(path).build();
    }

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits, or "" when the file can't be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "md5 of %s failed: %s", path, e.getMessage());
            return "";
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    /**
     * Deletes the directory with everything in it (or the file, if path names one).
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    public static void deleteFile(String path) {
        deleteDir(path);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
