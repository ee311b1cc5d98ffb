/*
 * Factory that hands out a fresh LateInitDelegate for each set-once property.
 */
package com.lemon.app.delegate

import kotlin.properties.ReadWriteProperty

class Delegates {
    companion object {

        fun <T> newDelegate(): ReadWriteProperty<Any, T> {
            return LateInitDelegate()
        }
    }
}
