/*
 * Adapts a domain-ticket collector to accept database ticket lists, converting each emitted list
 * with the repository mapper's toTickets before forwarding it.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.FlowCollector

internal class RetypedListCollector(
    private val collector: FlowCollector<List<Ticket>>,
    private val repository: TicketRepositoryImpl
) : FlowCollector<List<DbTicket>> {
    override suspend fun emit(value: List<DbTicket>) = collector.emit(repository.mapper.toTickets(value))
}
