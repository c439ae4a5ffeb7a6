package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reloads only the messages of the given ticket on every signal, whatever the signal's value is.
 */
internal class TicketMessagesCollector(
    private val collector: FlowCollector<List<DbChatMessage>>,
    private val database: ShakeDatabase,
    private val ticketId: String,
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        // The query runs in the collector's coroutine, so a slow read delays the upstream emitter.
        collector.emit(database.getChatMessagesForTicket(ticketId))
    }
}
