/*
 * Wraps a video attachment as a list item whose type is 2 unless one is given.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class FilesVideoItem(
    id: String,
    val attachment: Attachment,
    type: Int = 2
) : IdentifiedItem(
    id,
    type
) {
    /**
     * Equality and hashCode use only the attachment, so two items with the same attachment are
     * equal even when their ids differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FilesVideoItem
        if (attachment != other.attachment) return false
        return true
    }

    override fun hashCode(): Int {
        return attachment.hashCode()
    }
}
