/*
 * Maps each upstream change signal to one ticket looked up by the fixed id, emitting whatever the
 * database returns, possibly null.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TicketByIdFlow(
    private val flow: Flow<Boolean>,
    private val database: ShakeDatabase,
    private val ticketId: String
) : Flow<DbTicket?> {
    override suspend fun collect(collector: FlowCollector<DbTicket?>) {
        flow.collect(TicketByIdCollector(collector, database, ticketId))
    }
}
