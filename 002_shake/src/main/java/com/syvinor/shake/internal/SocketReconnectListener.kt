package com.syvinor.shake.internal

import io.socket.emitter.Emitter

internal class SocketReconnectListener(
    private val fetchTicketsUseCase: FetchTicketsUseCase
) : Emitter.Listener {
    // Number of events received since the last reset; the first one is skipped
    private var eventCount = 0

    /**
     * The first event after creation or after `resetCount()` is skipped; from the second one on,
     * every event triggers a ticket fetch.
     */
    override fun call(vararg args: Any) {
        eventCount++
        if (eventCount > 1) {
            fetchTicketsUseCase.execute(null)
        }
    }

    fun resetCount() {
        eventCount = 0
    }
}
