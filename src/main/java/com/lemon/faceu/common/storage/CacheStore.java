package com.lemon.faceu.common.storage;

/**
 * A per-user store AccountStorage releases with the others.
 */
public class CacheStore {

    /**
     * Has nothing to release.
     */
    public void close() {
    }
}
