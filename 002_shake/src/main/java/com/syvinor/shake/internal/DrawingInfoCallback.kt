/*
 * Adapts the fragment to a (Boolean) -> Unit, forwarding each flag to showDrawingInfoDialog.
 */
package com.syvinor.shake.internal

internal class DrawingInfoCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(show: Boolean) {
        fragment.showDrawingInfoDialog(show)
    }
}
