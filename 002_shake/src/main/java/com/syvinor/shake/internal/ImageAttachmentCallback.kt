/*
 * Invoked with an Attachment, this function object hands it unchanged to the fragment's
 * showImageAttachment method.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class ImageAttachmentCallback(private val fragment: NewTicketFragment) : (Attachment) -> Unit {
    override operator fun invoke(attachment: Attachment) {
        fragment.showImageAttachment(attachment)
    }
}
