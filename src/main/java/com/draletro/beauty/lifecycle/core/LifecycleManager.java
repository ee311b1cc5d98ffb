package com.draletro.beauty.lifecycle.core;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Ends the app's run: onDestroy pauses the core modules registered with the app container.
 */
public class LifecycleManager {

    private static final LifecycleManager INSTANCE = new LifecycleManager();

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    public void onDestroy() {
        // Only pauses the modules; nothing here releases them.
        AppContainer.getInstance().notifyModulesPause();
    }
}
