/*
 * Lets code holding a (Boolean) -> Unit pass the limit flag to the fragment's
 * showFilesNumLimitDialog.
 */
package com.syvinor.shake.internal

internal class FilesNumLimitCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(isLimitReached: Boolean) {
        fragment.showFilesNumLimitDialog(isLimitReached)
    }
}
