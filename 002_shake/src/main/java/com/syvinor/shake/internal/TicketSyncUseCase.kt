/*
 * Launches a ticket refresh in the task's scope that fetches only when the repository already
 * holds tickets; execute returns without waiting for it.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class TicketSyncUseCase(
    private val fetchTicketsUseCase: FetchTicketsUseCase,
    private val ticketRepository: TicketRepository
) : ScopedTask<Unit, Unit>() {

    override fun execute(unit: Unit?) {
        scope.launch {
            if (ticketRepository.hasTickets()) {
                fetchTicketsUseCase.execute(null)
            }
        }
    }

}
