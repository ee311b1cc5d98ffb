package com.lemon.faceu.common.reddot;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Red-dot flags ("something new here" marks), kept in the app's key-value store under their key
 * as "1" (shown) or "0" (cleared).
 */
public class RedDotManager {
    private static final RedDotManager INSTANCE = new RedDotManager();

    public static RedDotManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called as the main page starts. The flags live in the key-value store, so there is nothing to
     * load.
     */
    public void init() {
    }

    /**
     * Stored as a string, not a boolean, so readers compare it with "1". Each call overwrites the
     * previous flag.
     */
    public void setRedDot(String key, boolean show) {
        AppContainer.getInstance().getKeyValueStore().setString(key, show ? "1" : "0");
    }
}
