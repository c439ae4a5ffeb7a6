/*
 * Holds one attachment's file paths, name, MIME type and the drawing and blur elements kept for
 * it, with a random UUID as the default id.
 */
package com.syvinor.shake.internal.data

import com.syvinor.shake.internal.view.CanvasElement
import java.util.UUID

data class Attachment(
    var originalFile: String = "",
    var editingFile: String = "",
    var fileName: String = "",
    var fileExt: String = "",
    var mimeType: String = "",
    var drawings: ArrayList<CanvasElement> = arrayListOf(),
    var blurs: ArrayList<CanvasElement> = arrayListOf(),
    val id: String = UUID.randomUUID().toString()
) {
    fun isVideo(): Boolean {
        return mimeType.startsWith("video")
    }

    fun isImage(): Boolean {
        return mimeType.startsWith("image")
    }

    /**
     * Both checks match on prefix, so "application/pdf" counts as other while "image/png" counts
     * as image.
     */
    fun isOther(): Boolean {
        return !isVideo() && !isImage()
    }
}
