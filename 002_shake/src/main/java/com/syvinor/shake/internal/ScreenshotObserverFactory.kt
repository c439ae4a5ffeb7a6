package com.syvinor.shake.internal

import android.content.Context

/**
 * Makes the screenshot observer of the device's image store.
 */
internal class ScreenshotObserverFactory(private val context: Context) {

    /**
     * Each call makes a new observer that is not started; the caller starts and stops it.
     */
    fun create(listener: ScreenshotContentObserver.Listener): ScreenshotContentObserver = ScreenshotContentObserver(context.contentResolver, listener)
}
