/*
 * Initialises DefaultAppContext and then UiAppContext with the same application and the same name
 * string.
 */
package com.lemon.faceu.init

import android.app.Application
import com.lemon.app.DefaultAppContext
import com.lemon.ltui.UiAppContext

object AppInit {
    @JvmStatic
    fun init(context: Application) {
        DefaultAppContext.init(context, "faceu")
        UiAppContext.init(context, "faceu")
    }
}
