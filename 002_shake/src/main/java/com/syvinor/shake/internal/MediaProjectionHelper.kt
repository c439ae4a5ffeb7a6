package com.syvinor.shake.internal

import android.content.Context

/**
 * Makes the screenshot watch over the device's image store.
 */
internal class MediaProjectionHelper(private val context: Context) {

    fun create(listener: ScreenshotContentObserver.Listener): ScreenshotContentObserver = ScreenshotContentObserver(context.contentResolver, listener)
}
