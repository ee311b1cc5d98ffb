/*
 * Runs blocks on the main thread: a positive delay always posts to the main-looper handler, while
 * a zero or negative delay runs the block inline on the main thread and posts it from any other
 * thread.
 */
package com.lemon.app.util

import android.os.Handler
import android.os.Looper

private val uiHandlerLazy = lazyOf(Handler(Looper.getMainLooper()))
private val uiHandler: Handler
    get() = uiHandlerLazy.value

fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

fun runOnUiThread(delay: Long = 0L, block: () -> Unit) {
    if (delay > 0) {
        uiHandler.postDelayed({ block() }, delay)
    } else if (isMainThread()) {
        block()
    } else {
        uiHandler.post { block() }
    }
}
