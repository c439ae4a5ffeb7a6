/*
 * Sends a trimmed chat message on a ticket as the current user, and does nothing when no user id
 * is available.
 */
package com.syvinor.shake.internal

internal class SubmitTicketMessage(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : SuspendUseCase<SubmitTicketMessage.Params?, Unit>() {

    override suspend fun execute(params: Params?) {
        // Null params become an empty ticket id and message, which are still sent when a user
        // exists.
        val ticketId = params?.ticketId ?: ""
        val messageText = params?.message ?: ""
        val user = userRepository.currentUser()
        if (user?.userId.isNullOrEmpty()) {
            return
        }

        // Strips whitespace from both ends, the same as trim().
        val trimmedMessage = messageText.trimEnd().trimStart()
        ticketRepository.sendChatMessage(user?.userId!!, ticketId, trimmedMessage)
    }

    data class Params(val ticketId: String, val message: String)
}
