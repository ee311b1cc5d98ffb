package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Device facts the requests and the upgrade flow need.
 */
public class CompatUtil {
    private static String deviceId;

    /**
     * The device's ANDROID_ID, read once; "" when the system has none.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            String id = Settings.Secure.getString(
                    AppContainer.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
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
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * Takes the server's word on this device model, which the global config keeps as
     * "sys_is_high_model": a high model gets camera level 2 and HD preview, another level 1
     * without. Nothing stored leaves the device info as it is.
     */
    public static void refreshCompat() {
        int highModel = AppContainer.getInstance().getSystemConfig().getInt("sys_is_high_model", -1);
        if (highModel < 0) {
            return;
        }
        DeviceCompat.deviceInfo.cameraLevel = highModel == 1 ? 2 : 1;
        DeviceCompat.deviceInfo.hdPreview = highModel == 1;
    }
}
