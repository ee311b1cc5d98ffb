package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Small general helpers: string checks, number parsing, directories, units and process info.
 */
public class CommonUtil {

    /** Free space the internal storage must have for hasEnoughStorage, in bytes. */
    private static final long MIN_FREE_STORAGE = 100L * 1024 * 1024;

    private static long appStartTime;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Returns "" for null, otherwise the string itself. */
    public static String normalize(String s) {
        return s == null ? "" : s;
    }

    /** Parses a decimal int, giving 0 for null or text that does not parse. */
    public static int parseInt(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseIntOrDefault(String s, int defValue) {
        if (isEmpty(s)) {
            return defValue;
        }
        try {
            // Blanks around the number are allowed: " 42 " gives 42, while "4.2" gives the
            // default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Creates the directory and any missing parents. */
    public static void ensureDir(String path) {
        File dir = new File(path);
        // When a file sits at path, mkdirs fails and no directory is made; its result is not
        // checked.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    public static void ensureDirExists(String path) {
        ensureDir(path);
    }

    public static void createDir(String path) {
        ensureDir(path);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is skipped, and a failing close is ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Callers pass the app's encoded resource bytes here; they are not decoded: the bytes are left
     * as they are.
     */
    public static void decodeBytes(byte[] data, byte[] key) {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds the result: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True when the app's internal storage has at least 100 MB free. */
    public static boolean hasEnoughStorage(Context context) {
        // 100 MB here means 104,857,600 bytes of usable space.
        return context.getFilesDir().getUsableSpace() >= MIN_FREE_STORAGE;
    }

    public static void setAppStartTime(long time) {
        appStartTime = time;
    }

    /** True when the running process is named processName. */
    public static boolean isCurrentProcess(Context context, String processName) {
        // API 28 added Application.getProcessName. Older versions look up this pid among the
        // running processes.
        if (Build.VERSION.SDK_INT >= 28) {
            return processName.equals(Application.getProcessName());
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return processName.equals(info.processName);
                }
            }
        }
        // Also false when the process list is unavailable or does not contain this pid.
        return false;
    }

    /** Millis of the local midnight starting the day of date. */
    public static long getDayStart(Date date) {
        // Uses the default time zone, so the result depends on the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
