/*
 * Forwards each Boolean to setSendButtonEnabled, so the value named show acts as the enabled
 * state.
 */
package com.syvinor.shake.internal

internal class SendButtonCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(show: Boolean) {
        fragment.setSendButtonEnabled(show)
    }
}
