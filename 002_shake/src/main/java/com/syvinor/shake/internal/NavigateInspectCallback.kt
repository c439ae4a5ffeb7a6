/*
 * Turns the fragment's navigateInspect into a (Boolean) -> Unit, forwarding the isPhoneOrientation
 * flag as given.
 */
package com.syvinor.shake.internal

internal class NavigateInspectCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(isPhoneOrientation: Boolean) {
        fragment.navigateInspect(isPhoneOrientation)
    }
}
