package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage
import kotlinx.coroutines.flow.Flow

/**
 * The chat messages of a ticket, oldest first, on every change; null without a user with a
 * non-empty id.
 */
internal class ChatMessagesUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
) : SuspendUseCase<ChatMessagesUseCase.MessagesParams, Flow<List<ChatMessage>>?>() {

    /**
     * The user id only gates the call; the messages are looked up by ticket id alone.
     */
    override suspend fun execute(params: MessagesParams): Flow<List<ChatMessage>>? {
        val userId = userRepository.currentUser()?.userId
        return if (!userId.isNullOrEmpty()) ticketRepository.observeChatMessages(params.ticketId) else null
    }

    data class MessagesParams(val ticketId: String)
}
