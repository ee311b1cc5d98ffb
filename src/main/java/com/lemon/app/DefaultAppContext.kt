/*
 * Singleton AppContext whose init stores the context and name first, then registers the
 * application with AppLifecycle.
 */
package com.lemon.app

import android.app.Application
import com.lemon.app.util.AppLifecycle

object DefaultAppContext : AppContext() {

    override fun init(context: Application, appName: String) {
        super.init(context, appName)
        AppLifecycle.register(context)
    }
}
