/*
 * Maps each upstream change signal to the chat messages of one ticket, queried again per signal
 * with the id fixed at construction.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TicketMessagesFlow(
    private val flow: Flow<Boolean>, private val database: ShakeDatabase,
    private val ticketId: String,
) : Flow<List<DbChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<DbChatMessage>>) {
        flow.collect(TicketMessagesCollector(collector, database, ticketId))
    }
}
