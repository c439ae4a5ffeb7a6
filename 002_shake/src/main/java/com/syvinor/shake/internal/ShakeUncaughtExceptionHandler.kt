package com.syvinor.shake.internal

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's uncaught-exception hook: tells every crash listener, then hands the crash on to the
 * handler that was installed before it, so the app still stops as it would without the SDK.
 */
internal class ShakeUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

    /**
     * Copy-on-write, so a listener added during a crash does not disturb the loop in progress.
     */
    private val crashListeners = CopyOnWriteArrayList<CrashListener>()
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun addCrashListener(listener: CrashListener) {
        crashListeners.add(listener)
    }

    fun setDefaultHandler(handler: Thread.UncaughtExceptionHandler?) {
        defaultHandler = handler
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        for (listener in crashListeners) {
            try {
                listener.onCrash(thread, throwable)
            } catch (e: Exception) {
                Logger.debug("Crash listener failed.", e)
            }
        }
        // Null when none was set; then only the listeners see the crash.
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
