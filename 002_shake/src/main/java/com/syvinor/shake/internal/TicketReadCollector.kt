package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.FlowCollector

internal class TicketReadCollector(
    private val collector: FlowCollector<Ticket>,
    private val repository: TicketRepositoryImpl
) : FlowCollector<DbTicket> {
    /**
     * Runs one chat message query per emission, inside the collecting coroutine, before anything
     * reaches downstream.
     */
    override suspend fun emit(value: DbTicket) {
        val ticket = repository.mapper.toTicket(value)
        // A ticket counts as read when none of its chat messages is unread
        ticket.read = repository.db.getChatMessagesForTicket(ticket.id).all { it.read != 0 }
        collector.emit(ticket)
    }
}
