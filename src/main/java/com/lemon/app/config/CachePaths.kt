/*
 * Builds the app's cache directory paths under StorageUtil.rootDir/lemon/ followed by the app
 * name, so an app named x gets .../lemon/x/http. The companion reads DefaultAppContext.appName
 * when it is first initialized, so it must not be touched before DefaultAppContext.init.
 */
package com.lemon.app.config

import com.lemon.app.DefaultAppContext
import com.lemon.app.util.StorageUtil

@Suppress("MemberVisibilityCanBePrivate")
class CachePaths {

    companion object {
        val baseDir: String = StorageUtil.rootDir
        val appDir: String = baseDir + "/lemon/" + DefaultAppContext.appName

        val httpDir: String = "$appDir/http"
        val volatileDir: String = "$appDir/volatile"
        val downloadCacheDir: String = "$appDir/download_cache"
        val sourceDir: String = "$appDir/source"
        val logDir: String = "$appDir/log"
    }
}
