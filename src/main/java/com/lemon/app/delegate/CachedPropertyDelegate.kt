/*
 * Property delegate that computes a value per owner object and property on first read. It caches
 * the value in the shared valueCache, keyed first by owner and then by KProperty. Null results are
 * stored as nullMarker so they are cached too. Writes overwrite the cached entry.
 */
package com.lemon.app.delegate

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedPropertyDelegate<T : Any, R>(
    private val valueFactory: T.() -> R?
) : ReadWriteProperty<T, R> {

    private fun T.computeValue(): Any {
        return valueFactory() ?: nullMarker
    }

    private fun storeValue(thisRef: T, property: KProperty<*>, value: Any, putIfAbsent: Boolean) {
        var valueMap = valueCache[thisRef]
        if (valueMap == null) {
            valueMap =
                ConcurrentHashMap<KProperty<*>, Any>()
        }
        // putIfAbsent makes threads that each built a new map agree on a single one, with the
        // already stored map winning.
        valueMap = valueCache.putIfAbsent(thisRef, valueMap) ?: valueMap

        if (putIfAbsent)
            valueMap.putIfAbsent(property, value)
        else
            valueMap.put(property, value)
    }

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        var value = valueCache[thisRef]?.get(property)
        if (value == null) {
            value = thisRef.computeValue()
            storeValue(thisRef, property, value, true)
        }
        // nullMarker is matched by identity and turned back into null for the caller.
        return if (value === nullMarker) null as R else value as R
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        storeValue(thisRef, property, value ?: nullMarker, false)
    }
}
