/*
 * Builds one screenshot bitmap of an activity by copying its own window through PixelCopyHelper,
 * then layering each other window from WindowInfoProvider on top at its offset, dimming beneath
 * any that ask for it. Each stage catches and logs its own exceptions, so a later failure still
 * returns whatever was drawn before it. captureSurfaceView does the same for a single SurfaceView.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.SurfaceView
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND

internal class PixelCopyScreenshotCapturer {

    private val windowRenderer = PixelCopyHelper()

    fun takeScreenshot(activity: Activity): Bitmap? {
        var bitmap: Bitmap
        try {
            val view = activity.window.decorView
            // Bitmap.createBitmap throws when the decor view has zero width or height, such as
            // before layout, so the method returns null instead of a bitmap.
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Logger.debug("Failed to take screenshot.", e)
            return null
        }

        try {
            captureWindow(activity, bitmap)
            captureDialogWindows(activity, bitmap)
        } catch (e: Exception) {
            Logger.debug("Failed to take screenshot.", e)
        }

        return bitmap
    }

    private fun captureWindow(activity: Activity, bitmap: Bitmap) {
        try {
            val window = activity.window
            windowRenderer.copyWindow(window, bitmap)
        } catch (e: Exception) {
            Logger.debug("Failed to capture activity window.", e)
        }
    }

    private fun captureDialogWindows(activity: Activity, bitmap: Bitmap) {
        try {
            val dialogWindowInfos = WindowInfoProvider.getWindowViewInfos(activity)

            // Drop the first window; the activity window is already drawn by captureWindow().
            dialogWindowInfos.removeAt(0)

            for (viewInfo in dialogWindowInfos) {
                // Skip entries without a view or a window
                val view = viewInfo.view ?: continue
                val window = viewInfo.window ?: continue

                // Dim background when the window requests it
                val lp = viewInfo.layoutParams
                // The dim is painted before this window's own contents, so it darkens everything
                // drawn so far but not the dialog itself; for dimAmount 0.6 the black overlay
                // alpha is (255 * 0.6).toInt() = 153.
                if (lp != null && (lp.flags and FLAG_DIM_BEHIND) == FLAG_DIM_BEHIND) {
                    Canvas(bitmap).drawARGB((255 * lp.dimAmount).toInt(), 0, 0, 0)
                }

                // Let's capture the window's contents
                val bitmapToDraw = Bitmap.createBitmap(
                    view.rootView.width, view.rootView.height, Bitmap.Config.ARGB_8888
                )
                windowRenderer.copyWindow(window, bitmapToDraw)
                // ... then draw to the bitmap where we collect all screenshots at the exact position
                Canvas(bitmap).apply {
                    // The copy is sized to the window's root view and placed at (x, y) in the
                    // activity bitmap, so a dialog at (40, 300) has its top-left pixel drawn
                    // there.
                    translate(viewInfo.x.toFloat(), viewInfo.y.toFloat())
                    drawBitmap(bitmapToDraw, 0f, 0f, Paint())
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to capture dialog windows.", e)
        }
    }

    fun captureSurfaceView(surfaceView: SurfaceView): Bitmap? {
        var bitmap: Bitmap
        try {
            bitmap = Bitmap.createBitmap(surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Logger.debug("Failed to capture surface view.", e)
            return null
        }

        try {
            windowRenderer.copySurface(surfaceView, bitmap)
        } catch (e: Exception) {
            Logger.debug("Failed to capture surface view.", e)
        }

        return bitmap
    }
}
