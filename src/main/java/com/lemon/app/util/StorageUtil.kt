package com.lemon.app.util

import android.os.Environment

/**
 * rootDir is evaluated on every access and is not cached.
 */
object StorageUtil {
    /**
     * The root of the shared external storage.
     */
    val rootDir: String
        get() = Environment.getExternalStorageDirectory().absolutePath
}
