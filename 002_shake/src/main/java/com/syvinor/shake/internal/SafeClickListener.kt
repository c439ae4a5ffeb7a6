package com.syvinor.shake.internal

import android.os.SystemClock
import android.view.View

internal class SafeClickListener(
    private var thresholdMillis: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // SystemClock.elapsedRealtime() is not affected by settings changes such as time zone or user clock time.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < thresholdMillis) return
        // The window restarts only on accepted clicks, so taps inside the threshold, e.g. 1000 ms,
        // are dropped rather than extending it.
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
