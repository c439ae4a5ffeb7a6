/*
 * Forwards the resume, pause and destroy callbacks of every activity in the application to a
 * ShakePromptController; nothing arrives until register adds this object to the application's
 * lifecycle callbacks.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.app.Application

internal class ActivityLifecycleTracker(
    private val application: Application,
    private val invocationLifecycleObserver: ShakePromptController
) : BaseActivityCallbacks() {

    fun register() {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        invocationLifecycleObserver.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        invocationLifecycleObserver.onActivityPaused(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // On destroy the controller is told first and the base callbacks run after it, the reverse
        // of the order used for resume and pause.
        invocationLifecycleObserver.onActivityDestroyed(activity)
        super.onActivityDestroyed(activity)
    }

}
