/*
 * Set-once property delegate. Reading before a value is set, or setting a second time, throws
 * IllegalStateException naming the property.
 */
package com.lemon.app.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LateInitDelegate<T> : ReadWriteProperty<Any?, T> {
    /**
     * Null doubles as the unset state, so storing null leaves the property reading as
     * uninitialized.
     */
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
            ?: throw IllegalStateException(property.name + " is not initialized!")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (this.value != null)
            throw IllegalStateException(property.name + " is already initialized!")
        this.value = value
    }
}
