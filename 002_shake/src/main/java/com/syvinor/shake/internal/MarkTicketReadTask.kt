/*
 * Marks a ticket's chat messages read locally, reports the read to the API, then records in the
 * database whether the report succeeded.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.CoroutineScope

internal class MarkTicketReadTask(
    private val ticket: DbTicket,
    private val repository: TicketRepositoryImpl,
    private val token: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null id or type becomes an empty string.
        val id = ticket.id ?: ""
        val type = ticket.type ?: ""
        try {
            repository.db.markChatMessagesAsRead(id)
            val readRequest = ReadTicketRequest(id, type)
            repository.api.readTicket(token, readRequest)
            repository.db.updateSyncedState(id, true)
        } catch (e: Exception) {
            // Any exception in the three steps leaves the ticket flagged unsynced.
            repository.db.updateSyncedState(id, false)
        }
    }
}
