package com.syvinor.shake.internal

import android.app.Activity
import android.view.MotionEvent
import android.view.Window
import java.lang.ref.WeakReference

/**
 * Stands in for an activity window's callback: every call goes to the original callback, and each
 * touch is shown to the touch tracker first.
 */
internal class WindowCallbackWrapper(
    private val callback: Window.Callback,
    private val activity: WeakReference<Activity>,
    private val touchTracker: TouchEventHandler,
) : Window.Callback by callback {

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only a weak reference is held. Once the activity is collected, touches reach the
        // original callback without being tracked.
        activity.get()?.let { touchTracker.handleTouch(event, it) }
        // The result always comes from the original callback, so the tracker cannot consume an
        // event.
        return callback.dispatchTouchEvent(event)
    }
}
