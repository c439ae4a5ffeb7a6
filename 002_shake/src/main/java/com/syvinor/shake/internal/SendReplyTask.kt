/*
 * Sends a locally stored chat message as a ticket reply, replaces the stored message with one
 * built from the server response, then marks the ticket read; on failure the stored message is
 * kept and flagged failed.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import kotlinx.coroutines.CoroutineScope

internal class SendReplyTask(
    private val message: DbChatMessage,
    private val repository: TicketRepositoryImpl,
    private val token: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Read before the try so the catch block can find the stored message.
        val messageId = message.id ?: ""
        try {
            val ticketId = message.ticketId ?: ""
            val body = message.body ?: ""
            // The lookup uses the raw ticketId, not the empty-string fallback.
            val type = repository.db.getTicket(message.ticketId).type ?: ""
            val replyRequest = ReplyTicketRequest(
                ticketId,
                type,
                body
            )
            val response = repository.api.replyTicket(token, replyRequest)
            val dbChatMessage =
                repository.mapper.toDbChatMessage(response, ticketId)
            // Keyed by the local message id.
            repository.db.updateChatMessage(messageId, dbChatMessage)
            repository.markTicketRead(ticketId)
        } catch (e: Exception) {
            // Keep the local message, flagged as failed
            val failedMessage = repository.db.getChatMessage(messageId)
            // The catch block's own database calls are not guarded.
            failedMessage.failed = 1
            repository.db.insertChatMessage(failedMessage)
        }
    }
}
