package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every signal rereads the ticket by id, so a deleted ticket shows up downstream as null.
 */
internal class TicketByIdCollector(
    private val collector: FlowCollector<DbTicket?>,
    private val database: ShakeDatabase,
    private val ticketId: String,
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        // The signal value is ignored; any emission triggers a fresh read.
        collector.emit(database.getTicket(ticketId))
    }

}
