/*
 * Socket.IO listener that ignores the event arguments and triggers a ticket fetch with null input.
 */
package com.syvinor.shake.internal

import io.socket.emitter.Emitter

internal class FetchTicketsOnEventListener(private val fetchTicketsUseCase: FetchTicketsUseCase) :
    Emitter.Listener {
    override fun call(vararg args: Any?) {
        fetchTicketsUseCase.execute(null)
    }
}
