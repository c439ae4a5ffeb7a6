/*
 * Presents database ticket lists as domain tickets.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReorderedListFlow(
    private val upstream: Flow<List<DbTicket>>,
    private val repository: TicketRepositoryImpl
) : Flow<List<Ticket>> {
    /**
     * Each collect subscribes upstream through a new ReorderedListCollector, so reorderTickets
     * runs on every emission.
     */
    override suspend fun collect(collector: FlowCollector<List<Ticket>>) {
        upstream.collect(
            ReorderedListCollector(collector, repository)
        )
    }
}
