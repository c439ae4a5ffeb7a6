package com.syvinor.shake.internal

import android.app.Activity
import android.view.WindowManager
import java.lang.ref.WeakReference

/**
 * Holds the app's activity on screen, as ResumedActivityTracker reports it; the reference is weak
 * so a finished activity is not kept alive.
 */
internal class ScreenProvider {

    /**
     * Volatile so a reader on another thread sees the latest activity.
     */
    @Volatile
    private var activityReference: WeakReference<Activity>? = null

    fun setCurrentActivity(activity: Activity?) {
        activityReference = activity?.let { WeakReference(it) }
    }

    fun currentActivityReference(): WeakReference<Activity>? {
        return activityReference
    }

    /**
     * True while the SDK's own screens are open.
     */
    fun isSessionActive(): Boolean {
        return SdkState.isUserInterfaceOpened()
    }

    /**
     * True when the screen on top is marked secure, so it cannot be captured.
     */
    fun isScreenBlocked(): Boolean {
        // With no activity held, or one without a window, the screen counts as not blocked.
        val window = activityReference?.get()?.window ?: return false
        // Infix and binds tighter than !=, so this tests only the secure bit.
        return window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
    }
}
