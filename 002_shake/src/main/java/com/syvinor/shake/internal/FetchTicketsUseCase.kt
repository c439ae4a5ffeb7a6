package com.syvinor.shake.internal

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fetches the user's tickets changed since the newest one stored, records when it fetched, and
 * shows a chat notification for each ticket with an unread message. The returned job ends when
 * all that is done.
 */
internal class FetchTicketsUseCase(
    private val serviceLocator: ServiceLocator,
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
    private val chatNotificationHandler: ChatNotificationHandler,
) : ScopedTask<Unit?, Job>() {

    override fun execute(params: Unit?): Job = scope.launch {
        try {
            val userId = userRepository.currentUser()?.userId
            // Tickets belong to a registered user; without one there is nothing to fetch.
            if (userId.isNullOrEmpty()) return@launch

            // Fetching starts from the stored next timestamp, so only tickets changed since then
            // come back.
            val notifications = ticketRepository.fetchTickets(userId, ticketRepository.getNextTimestamp())
            // Recorded only after a successful fetch; an exception skips both this and the
            // notifications.
            serviceLocator.ticketsFetchTimeStore.setTicketsFetchTime(System.currentTimeMillis())

            notifications.forEach { chatNotificationHandler.execute(ChatNotificationHandler.Params(it)) }
        } catch (e: Exception) {
            // Any failure is only logged, and the job still completes normally.
            Logger.debug("Failed to fetch tickets. " + e.message)
        }
    }
}
