/*
 * Wraps a NewTicketFragment as a Boolean function, passing each flag to showAttachmentsDialog.
 */
package com.syvinor.shake.internal

internal class AttachmentsDialogCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(show: Boolean) {
        fragment.showAttachmentsDialog(show)
    }
}
