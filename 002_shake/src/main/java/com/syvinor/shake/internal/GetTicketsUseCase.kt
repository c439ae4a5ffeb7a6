package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow

/**
 * The stored tickets, newest activity first, straight from the repository with no params.
 */
internal class GetTicketsUseCase(
    private val ticketRepository: TicketRepository
) :
    ScopedTask<Unit?, Flow<List<Ticket>>>() {

    override fun execute(params: Unit?): Flow<List<Ticket>> {
        return ticketRepository.observeTickets()
    }
}
