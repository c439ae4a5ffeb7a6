package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatParticipant
import kotlinx.coroutines.flow.Flow

/**
 * Returns the ticket repository's value when a user with a non-empty id is
 * stored, otherwise null.
 */
internal class ParticipantRepository(
    private val ticketRepository: TicketRepository,
    private val userStorage: UserRepository,
) : SuspendUseCase<Unit, Flow<List<ChatParticipant>>?>() {

    override suspend fun execute(cacheData: Unit): Flow<List<ChatParticipant>>? {
        val userId = userStorage.currentUser()?.userId
        // A null or empty user id returns null without calling the ticket repository.
        return if (!userId.isNullOrEmpty()) ticketRepository.observeChatParticipants() else null
    }
}
