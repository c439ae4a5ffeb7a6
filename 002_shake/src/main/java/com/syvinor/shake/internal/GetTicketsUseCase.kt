package com.syvinor.shake.internal

import kotlinx.coroutines.flow.Flow

/**
 * Pages of tickets mixed with date separators, straight from the repository with no params.
 */
internal class GetTicketsUseCase(
    private val ticketRepository: TicketRepository
) :
    ScopedTask<Unit, Flow<PagingData<Either<DateSeparator, ShakeTicket>>>>() {

    override fun execute(params: Unit): Flow<PagingData<Either<DateSeparator, ShakeTicket>>> {
        return ticketRepository.getTickets()
    }
}
