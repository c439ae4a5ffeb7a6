/*
 * Adapts the fragment to a (Long) -> Unit, passing maxSize unchanged to showFileSizeLimitDialog.
 */
package com.syvinor.shake.internal

internal class FileSizeLimitCallback(private val fragment: NewTicketFragment) : (Long) -> Unit {
    override operator fun invoke(maxSize: Long) {
        fragment.showFileSizeLimitDialog(maxSize)
    }
}
