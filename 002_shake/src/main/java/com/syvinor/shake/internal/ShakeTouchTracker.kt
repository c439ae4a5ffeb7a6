package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

/**
 * Tracks touch events across the activities of the application.
 *
 * Wraps the window callbacks of activities accepted by [ActivityUtils.isNonSdkActivity]
 * so their touches reach the touch tracker.
 */
internal class ShakeTouchTracker(
    private val application: Application,
    private val touchTracker: TouchEventHandler,
) : BaseActivityCallbacks() {

    /**
     * Register touch tracking.
     */
    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Wraps the window callback of an accepted activity, as long as it has
     * not been wrapped already.
     *
     * @param activity The activity that has just entered the foreground.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // The type check stops wrapping the same window again on every resume, which would stack
        // wrappers.
        if (ActivityUtils.isNonSdkActivity(activity) && activity.window.callback !is WindowCallbackWrapper) {

            // The activity is held weakly so the wrapper does not keep it reachable.
            val windowCallbackWrapper = WindowCallbackWrapper(
                activity.window.callback,
                WeakReference(activity),
                touchTracker,
            )

            activity.window.callback = windowCallbackWrapper
        }
    }
}
