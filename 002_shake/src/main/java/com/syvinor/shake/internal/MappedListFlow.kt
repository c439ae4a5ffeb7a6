/*
 * Presents a flow of database ticket lists as domain tickets.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedListFlow(
    private val upstream: Flow<List<DbTicket>>,
    private val repository: TicketRepositoryImpl
) : Flow<List<Ticket>> {
    /**
     * Each collect subscribes upstream through a new MappedListCollector, so every emitted list is
     * converted as it arrives.
     */
    override suspend fun collect(collector: FlowCollector<List<Ticket>>) {
        upstream.collect(
            MappedListCollector(collector, repository)
        )
    }
}
