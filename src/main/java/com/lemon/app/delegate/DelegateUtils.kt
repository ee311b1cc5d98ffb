package com.lemon.app.delegate

import com.lemon.app.cache.ObjectCache
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

/**
 * One cache shared by every CachedPropertyDelegate, keyed by receiver object.
 */
val valueCache =
    ObjectCache<Any, ConcurrentHashMap<KProperty<*>, Any>>()

// Stored in place of null, which the maps cannot hold
val nullMarker = Any()

/**
 * Shorthand for declaring a property as "by cached { ... }".
 */
fun <T: Any, R> cached(valueFactory: T.()->R): CachedPropertyDelegate<T,R> = CachedPropertyDelegate(valueFactory)
