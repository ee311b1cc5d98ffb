package com.draletro.beauty.config;

import android.content.Context;

import com.lemon.faceu.common.event.AppConfigEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.ss.android.common.applog.AppLog;

/**
 * Listens for AppLog's server config: each update is posted as an AppConfigEvent, as the app's own
 * config replies are.
 */
public class AppConfigManager implements AppLog.ConfigUpdateListener {

    private static AppConfigManager instance;

    /**
     * context is neither kept nor used. synchronized so that racing first calls share one
     * instance.
     */
    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    @Override
    public void onConfigUpdate() {
        // The event is posted empty; nothing from the update is passed along.
        EventBus.getInstance().post(new AppConfigEvent());
    }
}
