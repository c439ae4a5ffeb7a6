/*
 * Wraps an Attachment as a list item whose equality and hash depend only on the attachment,
 * ignoring the id and the index that defaults to 3.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class OtherAttachmentItem(
    id: String,
    val attachment: Attachment,
    index: Int = 3
) : IdentifiedItem(id, index) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OtherAttachmentItem

        if (attachment != other.attachment) return false

        return true
    }

    override fun hashCode(): Int {
        return attachment.hashCode()
    }
}
