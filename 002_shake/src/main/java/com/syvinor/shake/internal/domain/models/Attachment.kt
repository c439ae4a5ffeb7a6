package com.syvinor.shake.internal.domain.models

import com.syvinor.shake.internal.view.CanvasElement
import java.util.UUID

/**
 * Attachment model with its files, mime type and canvas elements.
 */
data class Attachment(

    // File that was first added (original)
    var originalFile: String = "",

    // File that user is editing
    var editingFile: String = "",

    // File name
    var fileName: String = "",

    // File extension
    var fileExt: String = "",

    // Mime type
    var mimeType: String = "",

    // Drawing canvas elements
    var drawings: ArrayList<CanvasElement> = ArrayList(),

    // Blur canvas elements
    var blurs: ArrayList<CanvasElement> = ArrayList(),

    // Internal unique id
    val id: String = UUID.randomUUID().toString()

) {
    /**
     * Checks if attachment is a video.
     *
     * @return true if attachment is a video
     */
    fun isVideo(): Boolean {
        // Matches the MIME top-level type by prefix, so "video/mp4" counts and an empty mimeType
        // is never a video.
        return mimeType.startsWith("video")
    }

    /**
     * Checks if attachment is an image.
     *
     * @return true if attachment is an image
     */
    fun isImage(): Boolean {
        // An empty or unknown mimeType fails both checks, which makes the attachment fall under
        // isOther.
        return mimeType.startsWith("image")
    }

    /**
     * Checks if attachment is an arbitrary type.
     *
     * @return true if attachment is not image or video
     */
    fun isOther(): Boolean {
        // True for any attachment whose mimeType is neither image nor video, including an empty
        // one.
        return !isVideo() && !isImage()
    }

}
