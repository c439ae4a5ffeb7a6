/*
 * Paints onto a canvas the content of GLSurfaceView, SurfaceView and TextureView descendants of a
 * root view, which ordinary view drawing leaves blank. For each kind, drawSpecialViews first walks
 * the whole tree through findChildViews, then draws every match at its on-screen position. GL
 * frames are read on the view's GL thread by GlPixelReadTask while the caller blocks on a latch. A
 * failure on one view is logged and skipped, so the remaining views are still drawn.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.createBitmap
import java.nio.IntBuffer
import java.util.concurrent.CountDownLatch
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

object SpecialViewCapturer {

    /**
     * Draw on canvas all the hardware accelerated views that normal canvas draw methods cannot
     * find or draw. For example GL/Surface/Texture views.
     */
    fun drawSpecialViews(root: View?, canvas: Canvas?) {
        // With a null root or canvas, nothing is drawn and no error is raised.
        if (root == null || canvas == null) {
            return
        }

        // The three passes run in a fixed order: GL views, then plain surfaces, then textures,
        // each drawn over whatever the earlier passes left.
        val glSurfaceViews = findGLSurfaceViews(root)
        drawGLSurfaceViews(glSurfaceViews, canvas)

        val surfaceViews = findSurfaceViews(root)
        drawSurfaceViews(surfaceViews, canvas)

        val textureViews = findTextureViews(root)
        drawTextureViews(textureViews, canvas)
    }

    fun findSurfaceViews(rootView: View): List<SurfaceView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val surfaceViews: MutableList<SurfaceView> = ArrayList()

        val views = findChildViews(rootView)

        for (view in views) {
            // GLSurfaceView extends SurfaceView, so it is excluded here and captured only by the
            // GL pass, not twice.
            if (view is SurfaceView && view !is GLSurfaceView) {
                surfaceViews.add(view)
            }
        }

        return surfaceViews
    }

    fun drawSurfaceView(surfaceView: SurfaceView, canvas: Canvas) {
        // Capturing views require Android 8+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        try {
            // Skip surfaces that are not valid.
            if (surfaceView.windowToken == null ||
                surfaceView.holder == null ||
                surfaceView.holder.surface == null ||
                !surfaceView.holder.surface.isValid
            ) {
                return
            }

            val location = IntArray(2)
            surfaceView.getLocationOnScreen(location)

            // The bitmap matches the view's size, and its top-left corner is placed at the screen
            // coordinates read above.
            val bitmap = createBitmap(surfaceView.width, surfaceView.height)

            // Use PixelCopyHelper `copySurface` to capture SurfaceView on API >= 26.
            val pixelCopyHelper = PixelCopyHelper()
            pixelCopyHelper.copySurface(surfaceView, bitmap)

            val paint = Paint()
            // With DST_ATOP, pixels already opaque on the canvas stay on top, the captured pixels
            // show beneath them, and the result takes the bitmap's alpha.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawBitmap(bitmap, location[0].toFloat(), location[1].toFloat(), paint)
            // The bitmap is only needed for this one draw, so it is recycled right after.
            bitmap.recycle()

        } catch (e: Exception) {
            Logger.debug("Failed to draw SurfaceView.", e)
        }
    }

    fun drawSurfaceViews(surfaceViews: List<SurfaceView>, canvas: Canvas) {
        for (surfaceView in surfaceViews) {
            drawSurfaceView(surfaceView, canvas)
        }
    }

    fun findGLSurfaceViews(rootView: View): List<GLSurfaceView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val surfaceViews: MutableList<GLSurfaceView> = ArrayList()

        for (view in findChildViews(rootView)) {
            if (view is GLSurfaceView) {
                surfaceViews.add(view)
            }
        }

        return surfaceViews
    }

    fun drawGLSurfaceView(surfaceView: GLSurfaceView, canvas: Canvas) {
        try {
            if (surfaceView.windowToken == null ||
                surfaceView.holder == null ||
                surfaceView.holder.surface == null ||
                !surfaceView.holder.surface.isValid
            ) {
                return
            }

            val location = IntArray(2)
            surfaceView.getLocationOnScreen(location)

            // The read starts at the GL origin and covers the full view, w by h pixels.
            val x = 0
            val y = 0
            val w = surfaceView.width
            val h = surfaceView.height

            // A zero width or height gives an empty array, and then Bitmap.createBitmap throws,
            // which the catch below logs.
            val ibt = IntArray(w * h)
            val ib = IntBuffer.wrap(ibt)
            ib.position(0)

            val latch = CountDownLatch(1)
            // The task runs on the view's GL thread, and await blocks this thread until the task
            // counts the latch down after filling ibt.
            surfaceView.queueEvent(GlPixelReadTask(x, w, y, h, ib, latch))
            latch.await()

            // Flip rows vertically and swap the red and blue channels.
            val ibt2 = IntArray(w * h)
            // GL rows start at the bottom, so source row i goes to row h-1-i; with h = 3, row 0
            // becomes row 2. Each pixel keeps alpha and green and swaps bits 16–23 with bits 0–7:
            // 0xFF332211 becomes 0xFF112233.
            var i = 0
            var j = h - 1
            while (i < h) {
                for (k in 0 until w) {
                    val pix = ibt[i * w + k]
                    val pb = pix shr 16 and 0xFF
                    val pr = pix shl 16 and 0x00FF0000
                    val pix1 = pix and -0xff0100
                    ibt2[j * w + k] = pix1 or pr or pb
                }
                i++
                j--
            }

            val bitmap = Bitmap.createBitmap(ibt2, w, h, Bitmap.Config.ARGB_8888)

            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            canvas.drawBitmap(bitmap, location[0].toFloat(), location[1].toFloat(), paint)
            bitmap.recycle()

        } catch (e: Exception) {
            Logger.debug("Failed to draw GLSurfaceView.", e)
        }
    }

    fun drawGLSurfaceViews(surfaceViews: List<GLSurfaceView>, canvas: Canvas) {
        for (surfaceView in surfaceViews) {
            drawGLSurfaceView(surfaceView, canvas)
        }
    }

    fun findTextureViews(rootView: View): List<TextureView> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val surfaceViews: MutableList<TextureView> = ArrayList()

        for (view in findChildViews(rootView)) {
            if (view is TextureView) {
                surfaceViews.add(view)
            }
        }

        return surfaceViews
    }

    fun drawTextureView(textureView: TextureView, canvas: Canvas) {
        try {
            val location = IntArray(2)
            textureView.getLocationOnScreen(location)

            // TextureView returns null when it has no content available, and that view is then
            // skipped.
            val bitmap: Bitmap? = textureView.bitmap

            if (bitmap != null) {
                val paint = Paint()
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                canvas.drawBitmap(bitmap, location[0].toFloat(), location[1].toFloat(), paint)
                bitmap.recycle()
            }
        } catch (e: Exception) {
            Logger.debug("Failed to draw TextureView.", e)
        }
    }

    fun drawTextureViews(textureViews: List<TextureView>, canvas: Canvas) {
        for (textureView in textureViews) {
            drawTextureView(textureView, canvas)
        }
    }

    /**
     * Walks the tree depth-first, adding each child before its descendants, so root A with
     * children B (which has child C) and D yields B, C, D. The root itself is never included.
     */
    fun findChildViews(rootView: View): List<View> {
        if (rootView !is ViewGroup) {
            return ArrayList()
        }

        val views: MutableList<View> = ArrayList()

        for (i in 0 until rootView.childCount) {
            val childView = rootView.getChildAt(i)
            views.add(childView)

            views.addAll(findChildViews(childView))
        }

        return views
    }

    /**
     * Runnable to perform OpenGL ES pixel reads.
     */
    private class GlPixelReadTask(
        private val x: Int,
        private val width: Int,
        private val y: Int,
        private val height: Int,
        private val buffer: IntBuffer,
        private val latch: CountDownLatch
    ) : Runnable {
        /**
         * eglWaitGL and glFinish let queued GL work finish before the pixels are read from the
         * current context.
         */
        override fun run() {
            val egl = EGLContext.getEGL() as EGL10
            egl.eglWaitGL()
            val gl = egl.eglGetCurrentContext().gl as GL10
            gl.glFinish()
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                // An interrupted sleep is only logged, and the read still goes ahead.
                Logger.debug("Thread sleep failed!", e)
            }
            gl.glReadPixels(
                x,
                0,
                width,
                y + height,
                GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE,
                buffer
            )
            // Counting down releases the thread waiting in drawGLSurfaceView.
            latch.countDown()
        }
    }
}
