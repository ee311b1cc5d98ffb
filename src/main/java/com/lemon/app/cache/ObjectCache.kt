package com.lemon.app.cache

import java.util.WeakHashMap

/**
 * A thread-safe map whose keys are held weakly, so an entry goes once its key object is no longer
 * used elsewhere.
 */
class ObjectCache<K : Any, V : Any> {
    private val map = WeakHashMap<K, V>()

    @Synchronized
    operator fun get(key: K): V? = map[key]

    /**
     * Stores the value only when the key has none, and returns the value that was already there.
     */
    @Synchronized
    fun putIfAbsent(key: K, value: V): V? = map[key] ?: run {
        // A null return means the value was stored. A non-null return is the existing value, which
        // stays in place.
        map[key] = value
        null
    }
}
