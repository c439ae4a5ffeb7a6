package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow

/**
 * The ticket with the given id, on every change; null without a user with a non-empty id.
 */
internal class FetchTicketUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
) : SuspendUseCase<FetchTicketUseCase.TicketParams, Flow<Ticket>?>() {

    override suspend fun execute(params: TicketParams): Flow<Ticket>? {
        val userId = userRepository.currentUser()?.userId
        // The user id only gates the call; the ticket is looked up by its id alone.
        return if (!userId.isNullOrEmpty()) ticketRepository.observeTicket(params.ticketId) else null
    }

    data class TicketParams(val ticketId: String)
}
