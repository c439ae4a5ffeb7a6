/*
 * Builds Attachment models from a content Uri or from a file path. createAttachment copies the
 * Uri's data into attachmentsDir, compresses it if it is an image, and then picks the image, video
 * or generic builder by the Uri's MIME type. Each builder returns null for a path that does not
 * exist. Each builder takes the name, extension and MIME type from the file. Only images get a
 * separate copy in drawingsDir as their editing file, while the other builders use one path for
 * both fields.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.net.Uri
import android.webkit.MimeTypeMap
import com.syvinor.shake.internal.domain.models.Attachment
import java.io.File

internal class AttachmentFactory(
    private val application: Application,
    private val filesProvider: FileDirectories
) {
    /**
     * Maps a file extension to a MIME type; the builders turn an unknown extension into an empty
     * string.
     */
    private val mimeTypeMap = MimeTypeMap.getSingleton()

    /**
     * Compression runs on destinationFile, the local copy, so the data behind the Uri is not
     * changed.
     */
    private fun copyUriToCache(uri: Uri): File {
        val fileName = attachmentFileName(FileUtils.getFileName(application, uri).orEmpty())
        val destinationFile = File(filesProvider.attachmentsDir, fileName)

        FileUtils.copyUriToFile(application, uri, destinationFile)

        val mimeType = FileUtils.getUriMimeType(application, uri)

        // A null MIME type skips compression, as does any type not starting with "image".
        if (mimeType != null && mimeType.startsWith("image")) {
            compressImage(destinationFile)
        }

        return destinationFile
    }

    /**
     * Keeps only the last path segment so a provider-supplied display name cannot point outside
     * attachmentsDir; an empty name, "." and ".." are replaced by a name of their own.
     */
    private fun attachmentFileName(displayName: String): String {
        val name = File(displayName).name
        return if (name.isEmpty() || name == "." || name == "..") "attachment_${System.currentTimeMillis()}" else name
    }

    private fun compressImage(file: File) {
        try {
            // Saves the decoded bitmap over the same file with quality 100. Any exception is
            // swallowed, so the attachment is still created from the uncompressed or partly
            // written copy.
            val compressedImage = BitmapUtils.decodeSampledBitmap(file.absolutePath, 800, 600)
            BitmapUtils.saveBitmap(compressedImage, file, 100)
        } catch (e: Exception) {
            // Note: Ignored
        }
    }

    private fun createEditingFile(filePath: String): File {
        val editingFileDir = filesProvider.drawingsDir
        // mkdir creates only the final directory and not any missing parents.
        if (!editingFileDir.exists()) {
            editingFileDir.mkdir()
        }

        //editing file should be separate from the original one
        val originalFile = File(filePath)
        // Keeps the original file name, so two images with the same name map to one editing file.
        val editingFile = File(editingFileDir, originalFile.name)

        FileUtils.copyFile(originalFile, editingFile)

        return editingFile
    }

    fun createVideoAttachment(filePath: String): Attachment? {
        if (!FileUtils.fileExists(filePath)) {
            return null
        }

        val videoFile = File(filePath)

        val name = videoFile.nameWithoutExtension
        val fileExtension = videoFile.extension
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension) ?: ""

        return Attachment(
            originalFile = filePath,
            editingFile = filePath,
            fileName = name,
            fileExt = fileExtension,
            mimeType = mimeType
        )
    }

    fun createImageAttachment(filePath: String): Attachment? {
        if (!FileUtils.fileExists(filePath)) {
            return null
        }

        val imageFile = File(filePath)

        val name = imageFile.nameWithoutExtension
        val fileExtension = imageFile.extension
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension) ?: ""
        val editingFileUri = createEditingFile(filePath).absolutePath

        return Attachment(
            originalFile = filePath,
            editingFile = editingFileUri,
            fileName = name,
            fileExt = fileExtension,
            mimeType = mimeType
        )
    }

    fun createFileAttachment(filePath: String): Attachment? {
        if (!FileUtils.fileExists(filePath)) {
            return null
        }

        val file = File(filePath)

        val name = file.nameWithoutExtension
        val fileExtension = file.extension
        val mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension) ?: ""

        return Attachment(
            originalFile = filePath,
            editingFile = filePath,
            fileName = name,
            fileExt = fileExtension,
            mimeType = mimeType
        )
    }

    fun createAttachment(uri: Uri): Attachment? {
        val attachmentFile = copyUriToCache(uri)
        val attachmentFilePath = attachmentFile.absolutePath
        // Reads the MIME type from the Uri again rather than from the copy. A type such as
        // "image/png" goes to the image builder, while a null type becomes "" and falls to the
        // generic file branch.
        val attachmentMimeType = FileUtils.getUriMimeType(application, uri).orEmpty()

        return when {
            attachmentMimeType.startsWith("image") -> createImageAttachment(attachmentFilePath)
            attachmentMimeType.startsWith("video") -> createVideoAttachment(attachmentFilePath)
            else -> createFileAttachment(attachmentFilePath)
        }
    }
}
