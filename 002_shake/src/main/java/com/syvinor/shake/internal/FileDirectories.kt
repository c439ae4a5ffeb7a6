/*
 * Resolves the app-private directories for screenshots, videos, attachments, drawings and
 * recordings, and builds file paths inside them.
 */
package com.syvinor.shake.internal

import android.content.Context
import java.io.File

/**
 * Provides application directories.
 */
internal class FileDirectories(private val context: Context) {

    private val screenshotsDir: File = context.getDir("screenshots", Context.MODE_PRIVATE)
    private val videosDir: File = context.getDir("videos", Context.MODE_PRIVATE)

    val attachmentsDir: File = context.getDir("attachments", Context.MODE_PRIVATE)

    val drawingsDir: File = context.getDir("drawings", Context.MODE_PRIVATE)

    val inappRecordingDir: File = context.getDir("inapp_recording", Context.MODE_PRIVATE)

    val autoRecordingDir: File = context.getDir("auto_recording", Context.MODE_PRIVATE)

    /**
     * Each file name adds the value of FileUtils.getCurrentTimeMillis() to a fixed prefix, so two
     * calls that get the same value return the same path.
     */
    fun newScreenshotPath(): String {
        val dir = context.getDir("screenshots", Context.MODE_PRIVATE)
        return File(dir, "screenshot${FileUtils.getCurrentTimeMillis()}.jpeg").absolutePath
    }

    fun newVideoPath(): String {
        val dir = context.getDir("videos", Context.MODE_PRIVATE)
        return File(dir, "video${FileUtils.getCurrentTimeMillis()}.mp4").absolutePath
    }

    /**
     * Deletes the screenshot, video, attachment and drawing directories but leaves the in-app and
     * auto recording directories as they are.
     */
    fun clearTempDirs() {
        FileUtils.deleteFile(screenshotsDir, true)
        FileUtils.deleteFile(videosDir, true)
        FileUtils.deleteFile(attachmentsDir, true)
        FileUtils.deleteFile(drawingsDir, true)
    }
}
