/*
 * Passes the current user's id and the given message id to uploadChatMessage, skipping the call
 * when there is no user or its id is empty; null params send an empty message id.
 */
package com.syvinor.shake.internal

internal class MessageReadReceiptUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : SuspendUseCase<MessageReadReceiptUseCase.Params?, Unit>() {

    override suspend fun execute(params: Params?) {
        val messageId = params?.messageId ?: ""
        val userId = userRepository.currentUser()?.userId

        // Anonymous users have no id
        if (userId.isNullOrEmpty()) {
            return
        }

        ticketRepository.uploadChatMessage(userId, messageId)
    }

    data class Params(
        val messageId: String
    )

}
