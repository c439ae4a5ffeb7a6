/*
 * Forwards the isVisible flag of each call unchanged to the fragment's showUnreadBadge.
 */
package com.syvinor.shake.internal

internal class UnreadBadgeCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(isVisible: Boolean) {
        fragment.showUnreadBadge(isVisible)
    }
}
