/*
 * Presents single database tickets as domain tickets.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TicketReadFlow(
    private val upstream: Flow<DbTicket>,
    private val repository: TicketRepositoryImpl
) : Flow<Ticket> {
    /**
     * Each emission passes through a TicketReadCollector, which maps the ticket and sets its read
     * flag from its messages.
     */
    override suspend fun collect(collector: FlowCollector<Ticket>) {
        upstream.collect(
            TicketReadCollector(collector, repository)
        )
    }
}
