/*
 * Tracks the app's activity lifecycle through one callbacks object registered on the Application.
 * Created and destroyed activities move activityCount, while started and stopped ones move
 * startedCount. When startedCount goes from 0 to 1, foregroundCount rises and true is emitted on
 * foregroundState; when it falls back to 0, false is emitted. The last started activity is held
 * weakly in currentActivity.
 */
package com.lemon.app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.mars.xlog.Log
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

object AppLifecycle {
    private var tag = "applife"

    var activityCount: Int = 0
        private set

    var startedCount = 0
        private set
    private val isIdle: Boolean = startedCount <= 0

    var foregroundCount: Int = 0
    private val foregroundSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * It is a PublishSubject, so subscribers receive only the changes emitted after they
     * subscribe.
     */
    val foregroundState: PublishSubject<Boolean>
        get() = foregroundSubject

    var currentActivity: WeakReference<Activity?> = WeakReference(null)
        private set

    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStarted(activity: Activity) {
            // Only the 0 to 1 step counts as entering the foreground; a second activity starting,
            // 1 to 2, emits nothing.
            startedCount++
            if (startedCount == 1) {
                foregroundCount++
                foregroundState.onNext(true)
                Log.i(tag, "-----------app进入到前台!")
            }

            // This is updated on every start, not only on the foreground one, and held weakly so a
            // finished activity can still be collected.
            currentActivity = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityCount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                foregroundState.onNext(false)
                Log.i(tag, "-----------app进入到后台!")
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityCount++
        }

        override fun onActivityResumed(activity: Activity) = Unit
    }

    private val callbacks = ActivityCallbacks()

    fun register(application: Application) {
        // Removing the callbacks first keeps a repeated register call from adding them twice,
        // which would double every count.
        application.unregisterActivityLifecycleCallbacks(callbacks)
        application.registerActivityLifecycleCallbacks(callbacks)
    }
}
