/*
 * Asks the ticket repository to sync a ticket by id for the current user, and does nothing when
 * there is no user id or it is empty.
 */
package com.syvinor.shake.internal

internal class AssignTicketUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : SuspendUseCase<AssignTicketUseCase.Params?, Unit>() {

    data class Params(val ticketId: String)

    override suspend fun execute(params: Params?) {
        /**
         * A null params gives an empty ticket id, and that id is still passed to the repository.
         */
        val ticketId = params?.ticketId.orEmpty()
        val userId = userRepository.currentUser()?.userId

        if (userId.isNullOrEmpty()) {
            return
        }

        ticketRepository.syncTicketIfRead(userId, ticketId)
    }
}
