package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Device facts the requests and the upgrade flow need.
 */
public class CompatUtil {
    /**
     * Cached after the first read. Only the synchronized getDeviceId touches it.
     */
    private static String deviceId;

    /**
     * The device's ANDROID_ID, read once; "" when the system has none.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(
                    AppContainer.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // "" is cached too, so a missing ANDROID_ID is never read again.
            deviceId = id == null ? "" : id;
        }
        return deviceId;
    }

    /**
     * 1 while the active network is Wi-Fi, so upgrades may download on their own; 0 otherwise.
     */
    public static int getAutoDownloadType() {
        ConnectivityManager cm = (ConnectivityManager) AppContainer.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi network gives 1. Mobile or no network gives 0.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * The active network's kind: "wifi", "2g", "3g", "4g", "mobile" for another mobile one; ""
     * when off line.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppContainer.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected non-Wi-Fi network goes by its subtype. A subtype not listed, such as NR,
        // gives "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    /** The device's maker (Build.MANUFACTURER). */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /** The device's model (Build.MODEL). */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * A UUID made from the device's ANDROID_ID, so the same on every call.
     */
    public static String getUuid() {
        // This makes a name-based (MD5) UUID from the id's bytes in the default charset. All
        // devices without an ANDROID_ID share one UUID.
        return java.util.UUID.nameUUIDFromBytes(getDeviceId().getBytes()).toString();
    }

    /**
     * The device's open UDID: its ANDROID_ID read through context; "" when the system has none.
     */
    public static String getOpenUdid(Context context) {
        // Reads ANDROID_ID fresh on each call, without using or filling getDeviceId's cache.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The ROM's build name as shown to the user (Build.DISPLAY). */
    public static String getRomName() {
        return android.os.Build.DISPLAY;
    }

    /** The ROM's incremental build version (Build.VERSION.INCREMENTAL). */
    public static String getRomVersion() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    /** The app's versionCode, or 0 when the package can't be read. */
    public static int getUpdateVersionCode() {
        return com.lemon.faceu.common.cache.ScreenUtils.getVersionCode(AppContainer.getInstance().getContext());
    }

    /** The device's language code, e.g. "zh" or "en". */
    public static String getLanguage() {
        // Read at call time, so it follows a locale change made while the app runs.
        return java.util.Locale.getDefault().getLanguage();
    }

    /** The signed-in user's uid, or "" when there is no account. */
    public static String getUserId() {
        com.lemon.faceu.common.storage.AccountStorage account = AppContainer.getInstance().getLoginInfo();
        return account == null ? "" : account.getUid();
    }

    /**
     * What the GPU reports of itself; renderer is GL_RENDERER, "" when no GL context can be made.
     */
    public static class GpuInfo {
        public String renderer = "";
    }

    /**
     * The one GpuInfo every caller gets. It is shared and its field is mutable.
     */
    private static GpuInfo gpuInfo;

    /**
     * Reads the GPU's renderer once from a 1x1 off-screen GLES 2 context and keeps it.
     */
    public static synchronized GpuInfo getGpuInfo(Context context) {
        if (gpuInfo != null) {
            return gpuInfo;
        }
        // Cached before probing, so a failed probe keeps renderer as "" and is never retried.
        gpuInfo = new GpuInfo();
        android.opengl.EGLDisplay display = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1].
        if (display == android.opengl.EGL14.EGL_NO_DISPLAY
                || !android.opengl.EGL14.eglInitialize(display, version, 0, version, 1)) {
            return gpuInfo;
        }
        // There is no window, so the config must be able to render ES2 into a pbuffer surface.
        int[] configAttribs = {android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
                android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT, android.opengl.EGL14.EGL_NONE};
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] count = new int[1];
        // eglChooseConfig can succeed with zero matches, hence the count check.
        if (android.opengl.EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
            android.opengl.EGLContext eglContext = android.opengl.EGL14.eglCreateContext(display, configs[0],
                    android.opengl.EGL14.EGL_NO_CONTEXT,
                    new int[]{android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, android.opengl.EGL14.EGL_NONE}, 0);
            android.opengl.EGLSurface surface = android.opengl.EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{android.opengl.EGL14.EGL_WIDTH, 1, android.opengl.EGL14.EGL_HEIGHT, 1, android.opengl.EGL14.EGL_NONE}, 0);
            // glGetString needs a current context. If context or surface creation failed, this
            // fails too and nothing is read.
            if (android.opengl.EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                String renderer = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER);
                if (renderer != null) {
                    gpuInfo.renderer = renderer;
                }
                // Unbind first, so the surface and context below are actually released.
                android.opengl.EGL14.eglMakeCurrent(display, android.opengl.EGL14.EGL_NO_SURFACE,
                        android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
            }
            android.opengl.EGL14.eglDestroySurface(display, surface);
            android.opengl.EGL14.eglDestroyContext(display, eglContext);
        }
        // Terminate only after the surface and context are destroyed.
        android.opengl.EGL14.eglTerminate(display);
        return gpuInfo;
    }

    /**
     * The package names of the apps installed on the device.
     */
    public static java.util.ArrayList<String> getCompatInfo() {
        java.util.ArrayList<String> apps = new java.util.ArrayList<>();
        // From Android 11, this lists only the packages the app is allowed to see.
        for (android.content.pm.PackageInfo info : AppContainer.getInstance().getContext()
                .getPackageManager().getInstalledPackages(0)) {
            apps.add(info.packageName);
        }
        return apps;
    }

    /**
     * Takes the server's word on this device model, which the global config keeps as
     * "sys_is_high_model": a high model gets camera level 2 and HD preview, another level 1
     * without. Nothing stored leaves the device info as it is.
     */
    public static void refreshCompat() {
        // -1 means the config holds no value. Only 1 counts as high; 0 or any other value gives
        // level 1.
        int highModel = AppContainer.getInstance().getSystemConfig().getInt("sys_is_high_model", -1);
        if (highModel < 0) {
            return;
        }
        // Overrides whatever initDevice set. A non-zero level also makes initDevice skip later.
        DeviceCompat.deviceInfo.cameraLevel = highModel == 1 ? 2 : 1;
        DeviceCompat.deviceInfo.hdPreview = highModel == 1;
    }
}
