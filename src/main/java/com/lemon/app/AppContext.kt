package com.lemon.app

import android.app.Application
import com.lemon.app.delegate.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * Holds the process-wide Application and app name in properties backed by LateInitDelegate. Each
 * must be set exactly once through init before it is read. Reading early, or calling init a second
 * time, throws IllegalStateException.
 */
open class AppContext {

    private val applicationDelegate: ReadWriteProperty<Any, Application> = Delegates.newDelegate()
    private val appNameDelegate: ReadWriteProperty<Any, String> = Delegates.newDelegate()

    var application: Application by applicationDelegate
    var appName by appNameDelegate

    open fun init(context: Application, appName: String) {
        this.application = context
        this.appName = appName
    }
}
