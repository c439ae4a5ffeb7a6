/*
 * Forwards system screen-capture events to a ScreenshotHandler on Android 14 and later. Once
 * register adds this object as an application lifecycle callback, each resumed activity that
 * ActivityUtils does not flag as a Shake activity gets one shared capture callback on its main
 * executor. Pausing that activity removes the callback again, so only resumed activities report
 * captures.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.annotation.RequiresApi
import java.lang.ref.WeakReference

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal class ScreenCaptureObserver(
    private val application: Application,
    private val screenshotEventHandler: ScreenshotHandler
) : BaseActivityCallbacks() {

    /**
     * Weak references mean this list never keeps an activity alive, and isTracked stops the same
     * activity from being registered twice.
     */
    private val observedActivities = ArrayList<WeakReference<Activity>>()

    private val screenCaptureCallback = Activity.ScreenCaptureCallback {
        onScreenCaptured()
    }

    private fun isTracked(activity: Activity) = observedActivities.any { it.get() == activity }

    private fun onScreenCaptured() {
        screenshotEventHandler.onScreenshot()
    }

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (!ActivityUtils.isShakeActivity(activity) && !isTracked(activity)) {
            activity.registerScreenCaptureCallback(activity.mainExecutor, screenCaptureCallback)
            observedActivities.add(WeakReference(activity))
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (!ActivityUtils.isShakeActivity(activity) && isTracked(activity)) {
            activity.unregisterScreenCaptureCallback(screenCaptureCallback)
            observedActivities.removeAll { it.get() == activity }
        }
    }
}
