package com.lemon.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Whether the device is on line, from the system's active network.
 */
public class NetworkUtil {

    public static final NetworkUtil instance = new NetworkUtil();

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContainer.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network returns null, which reads as offline. A network that is still
        // connecting also counts as offline.
        return info != null && info.isConnected();
    }
}
