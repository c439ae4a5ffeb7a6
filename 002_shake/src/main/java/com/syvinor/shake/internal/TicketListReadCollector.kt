/*
 * Maps each database ticket list to domain tickets, sets each ticket's read flag from its chat
 * messages, then forwards the list.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.FlowCollector

internal class TicketListReadCollector(
    private val collector: FlowCollector<List<Ticket>>,
    private val repository: TicketRepositoryImpl
) : FlowCollector<List<DbTicket>> {
    /**
     * A ticket with no messages counts as read, since all is true on an empty list.
     */
    override suspend fun emit(value: List<DbTicket>) {
        // A ticket counts as read when none of its chat messages is unread
        val result = repository.mapper.toTickets(value).onEach { ticket ->
            ticket.read = repository.db.getChatMessagesForTicket(ticket.id).all { it.read != 0 }
        }

        collector.emit(result)
    }
}
