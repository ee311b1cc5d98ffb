package com.lemon.faceu.common.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects cached by a string key. Objects go in and come out as copies made by cloneObject, so
 * callers never share the cached instance.
 */
public abstract class StringKeyCache extends ObjectCache<Object> {
    final Map<String, Object> cached = new HashMap<>();

    protected Object getCached(String key) {
        synchronized (cached) {
            Object obj = cached.get(key);
            // A copy is returned, so a caller changing it leaves the cached object alone. A
            // missing key returns null without calling cloneObject.
            return obj == null ? null : cloneObject(obj);
        }
    }

    protected void putCached(String key, Object obj) {
        synchronized (cached) {
            // Stores a copy, so later changes the caller makes to obj are not cached.
            cached.put(key, cloneObject(obj));
        }
    }

    protected void removeCached(String key) {
        synchronized (cached) {
            cached.remove(key);
        }
    }

    /**
     * Tells change listeners of a change (type 0 insert, 2 update; mask of changed fields, -1
     * all). Nothing in the app registers one, so there is no one to tell.
     */
    protected void notifyListeners(int type, String key, int mask) {
    }
}
