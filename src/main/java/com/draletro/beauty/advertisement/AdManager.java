package com.draletro.beauty.advertisement;

import com.draletro.beauty.config.SceneConfigHandler;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Keeps the app's ad config (the recommendation config "shootingrec" of the global config, kept by
 * RecommendConfigManager) fresh. A refresh asks the server for it; while ads are enabled, each
 * start of the main screen refreshes it too.
 */
public class AdManager {
    private static final String TAG = "AdManager";

    private static AdManager instance;

    /**
     * Volatile, so enable or disable from another thread is seen by checkAdOnStart. It starts
     * disabled.
     */
    private volatile boolean enabled = false;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Requests the global config with mask 4, whose reply section "shootingrec" is stored by
     * SceneConfigHandler through RecommendConfigManager.
     */
    public void refreshAdConfig() {
        Logger.i(TAG, "refresh ad config");
        // Every refresh sends a fresh request through a new handler.
        new SceneConfigHandler().requestSceneConfig(4);
    }

    public void checkAdOnStart() {
        if (enabled) {
            refreshAdConfig();
        }
    }
}
