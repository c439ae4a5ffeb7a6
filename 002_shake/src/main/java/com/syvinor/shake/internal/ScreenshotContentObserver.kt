package com.syvinor.shake.internal

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the device's image store while started and tells its listener when a new screenshot
 * lands there. Reading the store needs READ_EXTERNAL_STORAGE; without it nothing is detected.
 */
internal class ScreenshotContentObserver(
    private val contentResolver: ContentResolver,
    private val listener: Listener
) : ContentObserver(Handler(Looper.getMainLooper())) {

    /**
     * Prevents registering the observer twice or unregistering it when it is not registered.
     */
    private var started = false

    /**
     * The store reports one image several times as it is written, so the last path is kept to
     * report each screenshot once.
     */
    private var lastPath: String? = null

    fun start() {
        if (!started) {
            // true also reports changes to single rows under the URI, such as one new image.
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this)
            started = true
        }
    }

    fun stop() {
        if (started) {
            contentResolver.unregisterContentObserver(this)
            started = false
        }
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // A null uri falls back to querying the whole image store.
        val path = newestImagePath(uri ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ?: return
        // Only paths containing "screenshot", in any case, count; images named otherwise are
        // ignored.
        if (path != lastPath && path.lowercase().contains("screenshot")) {
            lastPath = path
            listener.onScreenshotDetected()
        }
    }

    @Suppress("DEPRECATION")
    private fun newestImagePath(uri: Uri): String? {
        return try {
            // Sorted newest first, so the first row is the image most recently added.
            contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.Media.DATA),
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        } catch (e: Exception) {
            // A refused permission or a vanished row counts as no screenshot.
            Logger.debug("Cannot read the image store", e)
            null
        }
    }

    interface Listener {
        fun onScreenshotDetected()
    }
}
