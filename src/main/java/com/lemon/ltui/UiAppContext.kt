package com.lemon.ltui

import com.lemon.app.AppContext

/**
 * The UI library's own set-once application and app name; AppInit gives it the same values as
 * DefaultAppContext.
 */
object UiAppContext : AppContext()
