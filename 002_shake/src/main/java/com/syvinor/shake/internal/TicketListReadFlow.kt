/*
 * Presents database ticket lists as domain tickets with computed read flags.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TicketListReadFlow(
    private val upstream: Flow<List<DbTicket>>,
    private val repository: TicketRepositoryImpl
) : Flow<List<Ticket>> {
    /**
     * Each collect goes through a new TicketListReadCollector, so message lookups run on every
     * emission.
     */
    override suspend fun collect(collector: FlowCollector<List<Ticket>>) {
        upstream.collect(
            TicketListReadCollector(collector, repository)
        )
    }
}
