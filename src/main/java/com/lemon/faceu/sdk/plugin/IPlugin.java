package com.lemon.faceu.sdk.plugin;

/**
 * A part of the app that sets itself up once, when it is loaded.
 */
public interface IPlugin {
    /**
     * Called once at load, so implementations should not count on a second call.
     */
    void init();
}
