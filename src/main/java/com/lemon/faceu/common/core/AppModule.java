package com.lemon.faceu.common.core;

/**
 * A part of the app that ModuleInitializer sets up once at launch.
 */
public interface AppModule {

    /**
     * Called once at launch. A module shouldn't expect a second call.
     */
    void init();
}
