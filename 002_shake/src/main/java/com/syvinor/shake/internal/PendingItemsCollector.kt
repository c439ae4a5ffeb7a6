package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.flow.FlowCollector

/**
 * Rereads the full ticket list on every signal, whatever its value, so nothing stale is kept.
 */
internal class PendingItemsCollector(
    private val collector: FlowCollector<List<DbTicket>>,
    private val database: ShakeDatabase
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        // Runs in the emitting coroutine; upstream waits until this read finishes.
        collector.emit(database.getTickets())
    }
}
