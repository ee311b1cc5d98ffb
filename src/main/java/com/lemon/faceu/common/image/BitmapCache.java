package com.lemon.faceu.common.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache keyed by string. It holds up to an eighth of the VM's heap, a Bitmap counting by its
 * byte size and any other value as one byte; the least recently used entries go first.
 */
public class BitmapCache<T> {
    /**
     * Math.min keeps the budget within int range when maxMemory / 8 exceeds it, as with an
     * unlimited heap (Long.MAX_VALUE).
     */
    private final LruCache<String, T> cache =
            new LruCache<String, T>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, T value) {
                    // A Bitmap weighs its byte count against the budget; any other value weighs 1,
                    // so such entries hardly count.
                    return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
                }
            };

    public T get(String key) {
        return cache.get(key);
    }

    public void put(String key, T value) {
        cache.put(key, value);
    }
}
