/*
 * Groups stateless file helpers: existence and extension checks, MIME lookup, name and size
 * queries for content URIs, byte copying between files or from a URI, recursive deletion and
 * bitmap decoding. Several helpers catch exceptions and report failure through the return value
 * (false, 0 or null) rather than throwing, so callers must check what comes back.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.FileInputStream

internal object FileUtils {

    @JvmStatic
    fun fileExists(path: String): Boolean {
        return try {
            File(path).exists()
        } catch (ex: Exception) {
            false
        }
    }

    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun getFileExtension(file: File): String {
        // Text after the last dot of the name, or an empty string when there is none; "clip.mp4"
        // gives "mp4".
        return file.extension
    }

    @JvmStatic
    fun getMimeType(file: File): String? {
        val extension = getFileExtension(file)
        // The lookup uses the extension alone, so a file without one, or with one MimeTypeMap does
        // not know, yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    @JvmStatic
    fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null

        // Only content URIs are queried for a display name; any other scheme, or a failed or empty
        // query, falls through to the path-based fallback below.
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                val cursor = context.contentResolver.query(
                    uri, null, null, null, null
                )
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (columnIndex >= 0) {
                            result = cursor.getString(columnIndex)
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.debug("Failed fetching file name", ex)
            }
        }

        // The fallback keeps the last path segment, so a path of /docs/report.pdf gives
        // report.pdf.
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }

        return result
    }

    @JvmStatic
    fun getFileSize(context: Context, uri: Uri): Long {
        // Stays 0 for non-content URIs, a missing SIZE column or a failed query, so 0 does not
        // tell an empty file from an unknown size.
        var result: Long = 0

        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            try {
                val cursor = context.contentResolver.query(
                    uri, null, null, null, null
                )
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                        if (columnIndex >= 0) {
                            result = cursor.getLong(columnIndex)
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.debug("Failed fetching file size", ex)
            }
        }

        return result
    }

    @JvmStatic
    fun getUriMimeType(application: Application, uri: Uri?): String? {
        return application.contentResolver.getType(uri!!)
    }

    @JvmStatic
    fun copyFile(src: File, dst: File, deleteSource: Boolean = false): Boolean {
        try {
            // Opening the output stream would truncate the file, so copying a file onto the same
            // path returns success without touching it.
            if (src == dst) {
                return true
            }

            if (!dst.exists()) {
                dst.createNewFile()
            }

            // Both streams are closed even when reading or writing fails.
            FileInputStream(src).use { inputChannel ->
                FileOutputStream(dst).use { outputChannel ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at the end of the stream, which ends the loop; each chunk of
                    // up to 1024 bytes is written with its actual length.
                    while (inputChannel.read(buffer).also { length = it } > 0) {
                        outputChannel.write(buffer, 0, length)
                    }
                }
            }

            if (deleteSource) {
                src.delete()
            }

            return true
        } catch (ex: Exception) {
            Logger.debug("Failed copying file", ex)
            return false
        }
    }

    /**
     * Any failure, including a URI the resolver cannot open, is logged and returned as false.
     */
    fun copyUriToFile(app: Application, uri: Uri, outputFile: File): Boolean {
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }

            // Both streams are closed even when reading or writing fails.
            app.contentResolver.openInputStream(uri)!!.use { inputChannel ->
                FileOutputStream(outputFile).use { outputChannel ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (inputChannel.read(buffer).also { length = it } > 0) {
                        outputChannel.write(buffer, 0, length)
                    }
                }
            }

            return true
        } catch (ex: Exception) {
            Logger.debug("Failed to copy uri", ex)
            return false
        }
    }

    /**
     * Delete a file - file or directory (including files inside)
     *
     * @param keepSelf when `true` only the contents of a directory are deleted and the file itself is kept
     * @return `true` if file deleted successfully, `false` otherwise
     */
    @JvmStatic
    fun deleteFile(file: File?, keepSelf: Boolean): Boolean {
        // A null or already missing file counts as deleted.
        if (file == null) {
            return true
        }

        if (!file.exists()) {
            return true
        }

        if (file.isDirectory) {
            val files = file.list()
            if (files != null) {
                // Children are deleted depth first with keepSelf false, and the first child that
                // fails stops the walk and returns false, leaving later children in place.
                for (child in files) {
                    val childFile = File(file, child)
                    if (!deleteFile(childFile, false)) {
                        return false
                    }
                }
            }
        }

        // With keepSelf a directory ends up empty but present; for a plain file keepSelf means
        // nothing is deleted.
        return if (keepSelf) {
            true
        } else {
            file.delete()
        }
    }

    @JvmStatic
    fun loadBitmap(filePath: String?): Bitmap? {
        return try {
            // decodeFile returns null for a missing or undecodable file; the catch covers
            // exceptions it throws.
            BitmapFactory.decodeFile(filePath)
        } catch (ex: Exception) {
            Logger.debug("Failed loading image from storage", ex)
            null
        }
    }

}
