package com.draletro.beauty.data;

/**
 * used for startup task
 */
public class StartupTask {
    /**
     * Both methods are empty, so calling them changes nothing.
     */
    public void init() {
    }

    public void reset() {
    }
}
