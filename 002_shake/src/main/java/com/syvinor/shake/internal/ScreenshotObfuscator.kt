package com.syvinor.shake.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Masks what the app marked private on a screenshot: each private view, and each excluded
 * activity window, that is on screen is painted over in place.
 */
internal class ScreenshotObfuscator(
    context: Context,
    private val privacyFilters: PrivacyFilters
) {

    /**
     * Opaque black, so no pixels of the masked area show through.
     */
    private val maskPaint = Paint().apply { color = Color.BLACK }

    /**
     * The bitmap's origin is taken to be the screen's, as the screenshot capturer draws it.
     */
    fun obfuscate(bitmap: Bitmap) {
        val canvas = Canvas(bitmap)
        val location = IntArray(2)
        // Hidden and excluded views are masked the same way.
        for (view in privacyFilters.hiddenViews.views + privacyFilters.excludedViews.views) {
            // Views not shown are skipped, so no box is drawn over content they do not cover.
            if (!view.isShown) continue
            view.getLocationOnScreen(location)
            canvas.drawRect(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + view.width).toFloat(),
                (location[1] + view.height).toFloat(),
                maskPaint
            )
        }
    }
}
