/*
 * Syncs a ticket for the current user, doing nothing when there is no user or the user id is
 * empty.
 */
package com.syvinor.shake.internal

internal class LinkTicketUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : SuspendUseCase<LinkTicketUseCase.TicketParams?, Unit>() {

    data class TicketParams(val ticketId: String)

    override suspend fun execute(params: TicketParams?) {
        /**
         * Null params become an empty ticket id, which is still passed to the repository.
         */
        val ticketId = params?.ticketId ?: ""
        val userId = userRepository.currentUser()?.userId

        if (userId.isNullOrEmpty()) return

        ticketRepository.syncTicketIfRead(userId, ticketId)
    }
}
