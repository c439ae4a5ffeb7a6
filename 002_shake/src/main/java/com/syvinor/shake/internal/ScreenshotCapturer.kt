package com.syvinor.shake.internal

import android.app.Activity
import java.io.File

internal class ScreenshotCapturer(
    private val filesProvider: FileDirectories,
    private val screenshotObfuscator: ScreenshotObfuscator
) {

    private val activityCapturer = ActivityScreenshotCapturer()

    /**
     * Returns an empty string when no path could be created or there is nothing to capture; on a
     * later failure it returns a path whose file may not exist.
     */
    fun captureScreenshot(activity: Activity?): String {
        var screenshotPath = ""
        try {
            // The path is created before capturing, so a later failure still returns it.
            screenshotPath = filesProvider.newScreenshotPath()

            val screenshot = activity?.let { activityCapturer.captureScreenshot(it) } ?: return ""
            // Masked before saving, so private views never reach the file.
            screenshotObfuscator.obfuscate(screenshot)

            BitmapUtils.saveBitmap(screenshot, File(screenshotPath), 80)
        } catch (e: Exception) {
            Logger.error("Taking screenshot failed.", e)
        }
        return screenshotPath
    }
}
