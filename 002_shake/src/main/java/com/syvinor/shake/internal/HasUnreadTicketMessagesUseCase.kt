package com.syvinor.shake.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Whether any ticket other than the given one (any ticket at all without params) holds an unread
 * message, on every change; null without a user with a non-empty id.
 */
internal class HasUnreadTicketMessagesUseCase(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository,
) : SuspendUseCase<HasUnreadTicketMessagesUseCase.Params?, Flow<Boolean>?>() {

    override suspend fun execute(params: Params?): Flow<Boolean>? {
        val userId = userRepository.currentUser()?.userId
        if (userId.isNullOrEmpty()) return null

        // read == false leaves out messages whose read state is null. distinctUntilChanged emits
        // only when the answer flips, not on every message change.
        return ticketRepository.observeChatMessages()
            .map { messages -> messages.any { it.read == false && it.ticketId != params?.ticketId } }
            .distinctUntilChanged()
    }

    data class Params(val ticketId: String)
}
