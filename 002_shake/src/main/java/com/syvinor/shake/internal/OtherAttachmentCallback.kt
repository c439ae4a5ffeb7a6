/*
 * Invoked with an Attachment, this function object passes it unchanged to the fragment's
 * showOtherAttachment method.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class OtherAttachmentCallback(private val fragment: NewTicketFragment) : (Attachment) -> Unit {
    override operator fun invoke(attachment: Attachment) {
        fragment.showOtherAttachment(attachment)
    }
}
