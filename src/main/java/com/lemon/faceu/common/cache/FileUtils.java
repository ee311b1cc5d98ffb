package com.lemon.faceu.common.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.common.config.PathConfig;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: paths as Uris, MD5 of a file's content, deleting files and directories.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * True when path names an existing file (or directory); false for an empty path.
     */
    public static boolean isFileExists(String path) {
        return !CommonUtil.isEmpty(path) && new File(path).exists();
    }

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
                // The & 0xff stops sign extension, so byte -1 prints "ff". %02x pads, so 15 prints
                // "0f".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file and a missing MD5 algorithm both end here.
            Logger.e(TAG, "md5 of %s failed: %s", path, e.getMessage());
            return "";
        } finally {
            // in is still null when opening the file failed.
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
        // This behaves the same as deleteDir, so a directory path is removed with its contents.
        deleteDir(path);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which then goes straight to delete. Children go
        // first because delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // The result is not checked, so a failed delete passes silently.
        file.delete();
    }

    /** The folder the app saves pictures and videos in; created first when asked. */
    public static String getSaveDir(boolean create) {
        if (create) {
            CommonUtil.ensureDir(PathConfig.cameraDir);
        }
        return PathConfig.cameraDir;
    }

    /** A file name from the current time, e.g. 20240131_235959_123 (no suffix). */
    public static String generateFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale. Two calls in the same
        // millisecond give the same name.
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.US).format(new java.util.Date());
    }

    /** A new file named by generateFileName() plus suffix in dir (created first); not yet written. */
    public static File createFile(String dir, String suffix) {
        CommonUtil.ensureDir(dir);
        // Two calls in the same millisecond with the same suffix name the same file.
        return new File(dir, generateFileName() + suffix);
    }

    /** Copies one file's bytes to dst, replacing it. */
    public static void copyFile(File src, File dst) throws IOException {
        // src is opened before the try. If it can't be opened, the exception propagates and dst is
        // never touched.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(out);
        }
    }

    /** Puts a saved picture or video (by its suffix) into the media store, so the gallery shows it. */
    public static void addToGallery(Context context, String path) {
        // Only ".mp4", in any case, counts as video. Every other suffix is recorded as image/jpeg.
        boolean video = path.toLowerCase(java.util.Locale.US).endsWith(".mp4");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DATA, path);
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        // DATE_ADDED is in seconds, hence the division by 1000.
        values.put(android.provider.MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(video ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        notifyMediaScan(context, path);
    }

    /** The app's private data folder on external storage. */
    public static String getDataDir() {
        return PathConfig.appDataDir;
    }

    /** The phone camera's own photo folder (DCIM/Camera) when it exists, else null. */
    public static String getSpecialCameraPath(Context context) {
        return new File(PathConfig.cameraPhotoDir).isDirectory() ? PathConfig.cameraPhotoDir : null;
    }

    /** Tells the media store that the file at path was written. */
    public static void notifyMediaScan(Context context, String path) {
        // The path is sent as a file Uri.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readText(String path) {
        try {
            // Null, not "", lets callers tell an unreadable file from an empty one.
            return com.lemon.faceu.sdk.utils.FileUtils.readToString(new FileInputStream(path), true);
        } catch (IOException e) {
            Logger.e(TAG, "read %s failed: %s", path, e.getMessage());
            return null;
        }
    }

    /** Copies a file, or a directory with everything in it, to dst. */
    public static void copy(String src, String dst) {
        File from = new File(src);
        // listFiles returns null when src is a file, so src is copied as bytes below. For a
        // directory, dst is created and each child is copied to dst + "/" + its name.
        File[] children = from.listFiles();
        if (children != null) {
            CommonUtil.ensureDir(dst);
            for (File child : children) {
                copy(child.getPath(), dst + "/" + child.getName());
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // The source is opened first, so a missing source leaves dst untouched.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failing file is logged and skipped. Its siblings in a directory copy still
            // proceed.
            Logger.e(TAG, "copy %s failed: %s", src, e.getMessage());
        } finally {
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(out);
        }
    }
}
