package com.syvinor.shake.internal

/**
 * Returns the ticket repository's value when a user with a non-empty id is
 * stored, otherwise null.
 */
internal class ParticipantRepository(
    private val ticketRepository: TicketRepository,
    private val userStorage: UserRepository,
) : SuspendUseCase<Unit, String?>() {

    override suspend fun execute(cacheData: Unit): String? {
        val userId = userStorage.getUser()?.userId
        // A null or empty user id returns null without calling the ticket repository.
        return if (!userId.isNullOrEmpty()) ticketRepository.getTicket() else null
    }
}
