package com.lemon.faceu.common.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Screen size, the app's package facts, the device class, clocks and the camera's saved effect
 * and sticker ids.
 */
public class ScreenUtils {
    private static final String TAG = "ScreenUtils";
    private static final String KEY_EFFECT_ID = "camera_effect_id";
    private static final String KEY_STICKER_ID = "camera_sticker_id";

    /** Devices with at least this many cores and this much memory count as high end. */
    private static final int HIGH_END_CORES = 4;
    /**
     * The 3L keeps the product in long. 3 * 1024^3 = 3,221,225,472, which is more than int's
     * 2,147,483,647.
     */
    private static final long HIGH_END_MEMORY = 3L * 1024 * 1024 * 1024;

    /** Screen width and height in dp and the display density, set by MainActivity. */
    public static int width;
    /**
     * These fields stay 0 until assigned, so reading them earlier yields zero sizes.
     */
    public static int height;
    public static float density;

    /** Top margin of the camera preview in pixels, as last laid out by the camera page. */
    private static int previewTop;

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        // These are the resources' metrics, which may leave out the system bars.
        // getScreenHeight(Activity) uses the real metrics instead.
        return AppContainer.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight() {
        return AppContainer.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full height in pixels of the activity's display, system bars included.
     */
    public static int getScreenHeight(android.app.Activity activity) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // getRealMetrics counts the status and navigation bars, so this can exceed
        // getScreenHeight().
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * dp in pixels at the screen's density, rounded.
     */
    public static int dpToPx(float dp) {
        // For example, 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * AppContainer.getInstance().getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * The effect the camera last used, or -413 (none) when no effect was saved.
     */
    public static long getDefaultEffectId() {
        // A stored -413 reads the same as nothing stored.
        return AppContainer.getInstance().getKeyValueStore().getLong(KEY_EFFECT_ID, -413);
    }

    public static void saveEffectId(long effectId) {
        // This is the same key getDefaultEffectId reads, so each save replaces the last effect.
        AppContainer.getInstance().getKeyValueStore().setLong(KEY_EFFECT_ID, effectId);
    }

    /**
     * The sticker last picked on the camera page.
     */
    public static void saveStickerId(int stickerId) {
        // Stored as an int, whereas the effect id is stored as a long.
        AppContainer.getInstance().getKeyValueStore().setInt(KEY_STICKER_ID, stickerId);
    }

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null even when the package was read, so both cases give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The app's versionCode, or 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * When the app was first installed on this device, in ms since the epoch.
     */
    public static long getFirstInstallTime() {
        PackageInfo info = getPackageInfo(AppContainer.getInstance().getContext());
        // A package that can't be read gives 0, which also means the epoch.
        return info == null ? 0 : info.firstInstallTime;
    }

    /**
     * True for a device with at least 4 CPU cores and 3 GiB of memory.
     */
    public static boolean isHighEnd(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills memoryInfo in place. totalMem is all of the device's RAM, not what
        // is free.
        am.getMemoryInfo(memoryInfo);
        // Both limits must hold. For example, 8 cores with 2 GiB is not high end.
        return Runtime.getRuntime().availableProcessors() >= HIGH_END_CORES
                && memoryInfo.totalMem >= HIGH_END_MEMORY;
    }

    /**
     * Wall-clock time in ms since the epoch.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Monotonic ms (since boot), for measuring how long something has been shown.
     */
    public static long nowMillis() {
        // Unlike currentTimeMillis, this keeps counting in deep sleep and doesn't jump when the
        // user sets the clock.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock time in ms since the epoch.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The device clock in seconds since the epoch, as sent in request headers.
     */
    public static long getServerTime() {
        // Integer division truncates: 1,700,000,000,999 ms gives 1,700,000,000 s. This is the
        // device's clock, not the server's.
        return System.currentTimeMillis() / 1000;
    }

    public static void setPreviewTop(int top) {
        previewTop = top;
    }

    /**
     * The camera page now shows this effect, so it is the one it last used.
     */
    public static void onEffectShown(long effectId) {
        saveEffectId(effectId);
    }

    public static void vibrate(Context context, long millis) {
        // A null context skips the vibration without error.
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped. vibrate needs the VIBRATE permission.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    public static int getDisplayHeight(Context context) {
        return DisplayUtils.getDisplayHeight(context);
    }

    /**
     * The text URL-encoded as UTF-8.
     */
    public static String encode(String text) {
        try {
            // URLEncoder writes a space as "+", not "%20". UTF-8 is always present in Java, so the
            // catch returns the text unencoded only in theory.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The MD5 of the name in lower-case hex, used as a file name.
     */
    public static String hashName(String name) {
        try {
            // An MD5 digest is 16 bytes, so the name comes out as 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xff turns a signed byte into 0..255, for example byte -1 becomes 255,
                // written "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires MD5 and UTF-8, so this decimal hashCode, which may start with "-", is
            // a fallback that shouldn't be reached.
            return String.valueOf(name.hashCode());
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 read only the basic fields: versionName, versionCode, firstInstallTime.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "package info not found: " + e.getMessage());
            return null;
        }
    }
}
