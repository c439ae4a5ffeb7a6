/*
 * Passes each ShakeUi state object straight to the fragment's updateUi on invocation.
 */
package com.syvinor.shake.internal

internal class UpdateUiCallback(private val fragment: NewTicketFragment) : (ShakeUi) -> Unit {
    override operator fun invoke(state: ShakeUi) {
        fragment.updateUi(state)
    }
}
