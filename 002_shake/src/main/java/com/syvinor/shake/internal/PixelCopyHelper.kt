package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.Window
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Copies a surface or a window into a bitmap with PixelCopy (API 26+), waiting for the result, so
 * callers can draw the bitmap right after the call.
 */
internal class PixelCopyHelper {

    fun copySurface(surfaceView: SurfaceView, bitmap: Bitmap): Boolean {
        return awaitCopy { listener, handler -> PixelCopy.request(surfaceView, bitmap, listener, handler) }
    }

    fun copyWindow(window: Window, bitmap: Bitmap): Boolean {
        return awaitCopy { listener, handler -> PixelCopy.request(window, bitmap, listener, handler) }
    }

    /**
     * The result arrives on a thread of its own, so waiting here cannot block its delivery even
     * on the main thread.
     */
    private fun awaitCopy(request: (PixelCopy.OnPixelCopyFinishedListener, Handler) -> Unit): Boolean {
        val thread = HandlerThread("PixelCopy")
        thread.start()
        val latch = CountDownLatch(1)
        // Stays ERROR_UNKNOWN if no result arrives within the timeout, so the call then returns
        // false.
        var result = PixelCopy.ERROR_UNKNOWN
        try {
            request({ copyResult ->
                result = copyResult
                latch.countDown()
            }, Handler(thread.looper))
            // Waits at most one second. The result of await is not used; the copy result decides.
            latch.await(COPY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } finally {
            // A new thread is started for each copy and stopped here, even when the request
            // throws.
            thread.quitSafely()
        }
        return result == PixelCopy.SUCCESS
    }

    private companion object {
        const val COPY_TIMEOUT_MS = 1000L
    }
}
