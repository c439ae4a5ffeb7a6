package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

/**
 * Image item in the files list, holding its attachment.
 * Equality and hash code depend only on the attachment.
 */
internal class FilesImageItem(id: String, val attachment: Attachment, index: Int = 1) : IdentifiedItem(id, index) {
    /**
     * id and index are ignored, so items with equal attachments are equal; hashCode uses the same
     * field to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance is never equal to this one.
        if (other == null || javaClass != other.javaClass) return false
        val that = other as FilesImageItem
        return attachment == that.attachment
    }

    override fun hashCode(): Int {
        return attachment.hashCode()
    }
}
