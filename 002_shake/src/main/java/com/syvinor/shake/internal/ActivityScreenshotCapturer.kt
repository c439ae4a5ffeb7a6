package com.syvinor.shake.internal

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.TextureView
import android.view.View
import android.view.WindowManager

/**
 * Builds one screenshot by layering the activity window and then each dialog window onto a single
 * bitmap. Each drawing step catches its own failures.
 */
internal class ActivityScreenshotCapturer {

    /**
     * Draws activity window content to the bitmap.
     */
    private fun drawActivityWindow(activity: Activity, bitmap: Bitmap) {
        try {
            val decorView = activity.window.decorView

            // Draw window content to bitmap.
            val canvas = Canvas(bitmap)
            // The activity window must be drawn first, because the dialog windows and their dim
            // layers paint over it.
            decorView.draw(canvas)

            // Draw special views on top.
            SpecialViewCapturer.drawSpecialViews(decorView, canvas)
        } catch (e: Exception) {
            Logger.debug("Failed to capture activity window.", e)
        }
    }

    /**
     * Draws all dialog window contents to the bitmap.
     */
    private fun drawDialogWindows(activity: Activity, bitmap: Bitmap) {
        try {
            // Skip the first window; the activity window is drawn separately.
            val windowViewInfos = WindowInfoProvider.getWindowViewInfos(activity)
            // Index 0 is taken to be the activity window, which drawActivityWindow already drew;
            // removing it avoids drawing it twice.
            windowViewInfos.removeAt(0)

            // An empty window list makes removeAt throw, so no dialog is drawn and the catch below
            // handles it.
            for (info in windowViewInfos) {
                // Windows without a view or window object cannot be drawn and are skipped.
                if (info.view == null || info.window == null) {
                    continue
                }

                val layoutParams: WindowManager.LayoutParams? = info.layoutParams
                // A dimming window darkens everything drawn so far before its own content goes on
                // top. For example, dimAmount 0.6 gives alpha 153 of black.
                if (layoutParams != null && layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                    // Apply the dim effect.
                    val alpha = (255.0f * layoutParams.dimAmount).toInt()
                    // This canvas is not translated, so the dim covers the whole bitmap, not just
                    // the dialog's area.
                    val canvas = Canvas(bitmap)
                    canvas.drawARGB(alpha, 0, 0, 0)
                }

                // The topmost view of the window's hierarchy is drawn, so the whole window is
                // captured and not only the view that was listed.
                val decorView: View = info.view!!.rootView

                // Draw window content to bitmap.
                val canvas = Canvas(bitmap)
                // Each window is drawn at its own screen offset on a fresh canvas, so earlier
                // translations do not build up.
                canvas.translate(info.x.toFloat(), info.y.toFloat()) // Offset to the window's position.
                decorView.draw(canvas)

                // Draw special views on top.
                SpecialViewCapturer.drawSpecialViews(decorView, canvas)
            }
        } catch (e: Exception) {
            // The try wraps the whole loop, so one failing window stops the drawing of every
            // window after it. The bitmap keeps what was drawn before the failure.
            Logger.debug("Failed to capture dialog windows.", e)
        }
    }

    /**
     * Captures screenshot of a visible activity and all the dialogs attached to the activity.
     */
    fun captureScreenshot(activity: Activity): Bitmap? {
        var bitmap: Bitmap
        try {
            val decorView = activity.window.decorView
            // Creating the bitmap fails when the decor view is not laid out yet and has zero width
            // or height; null is returned in that case.
            bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Logger.debug("Failed to take screenshot.", e)
            return null
        }

        try {
            drawActivityWindow(activity, bitmap)
            drawDialogWindows(activity, bitmap)
        } catch (e: Exception) {
            // A drawing failure still returns the bitmap, which may be only partly drawn.
            Logger.debug("Failed to take screenshot.", e)
        }

        return bitmap
    }

    /**
     * Captures screenshot of a texture view.
     */
    fun captureTextureView(textureView: TextureView): Bitmap? {
        var bitmap: Bitmap
        try {
            // A texture view with zero size makes bitmap creation fail, and null is returned.
            bitmap = Bitmap.createBitmap(
                textureView.width,
                textureView.height,
                Bitmap.Config.ARGB_8888
            )
        } catch (e: Exception) {
            Logger.debug("Failed to take texture view.", e)
            return null
        }

        try {
            // Draw texture view to bitmap.
            val canvas = Canvas(bitmap)
            // The texture view's content is drawn by SpecialViewCapturer, the same helper that
            // draws special views on top of windows.
            SpecialViewCapturer.drawTextureView(textureView, canvas)
        } catch (e: Exception) {
            // As with screenshots, a draw failure still returns the possibly blank bitmap.
            Logger.debug("Failed to take texture view.", e)
        }

        return bitmap
    }
}
