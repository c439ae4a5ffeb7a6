/*
 * Adapts TicketMarkFragment.loadPaletteColor into a function object that takes a nullable Int.
 */
package com.syvinor.shake.internal

internal class LoadPaletteColorFunction(val receiver: TicketMarkFragment) :
    (Int?) -> Unit {
    override fun invoke(p1: Int?) {
        receiver.loadPaletteColor(p1)
    }
}
