package com.lemon.faceu.sdk.source;

/**
 * Where a resource is read from: a file on disk or an asset packed in the app.
 */
public enum FileSource {
    FILE,
    ASSET;

    /**
     * The part of a bitmap cache key that tells the source apart.
     */
    public String getKey() {
        // Renaming a constant changes the keys and misses earlier cache entries.
        return name();
    }
}
