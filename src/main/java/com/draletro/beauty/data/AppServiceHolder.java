package com.draletro.beauty.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.EventBus;

/**
 * Holds the app-wide services of the main process: the connectivity watcher, which posts a
 * NetworkStateChangeEvent on each change (progress 1 when connected, 0 when not). init starts
 * them, release stops them.
 */
public class AppServiceHolder {

    public static final Companion Companion = new Companion();

    private static final AppServiceHolder INSTANCE = new AppServiceHolder();

    /** Kotlin-style access: AppServiceHolder.Companion.getInstance(). */
    public static final class Companion {

        public AppServiceHolder getInstance() {
            return INSTANCE;
        }
    }

    private Context context;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The state is read from the system at each broadcast, not from the intent. No active
            // network gives progress 0.
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            NetworkStateChangeEvent event = new NetworkStateChangeEvent();
            // CONNECTIVITY_ACTION is a sticky broadcast, so one event with the current state also
            // comes right after init.
            event.progress = info != null && info.isConnected() ? 1 : 0;
            EventBus.getInstance().post(event);
        }
    };

    public void init() {
        context = FuApplication.getContext();
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release() {
        // Needs a prior init: this uses the context init stored, then drops it.
        context.unregisterReceiver(networkReceiver);
        context = null;
    }
}
