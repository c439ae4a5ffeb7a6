/*
 * Maps each upstream change signal to the full ticket list from the database; collection lasts as
 * long as upstream collection does.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PendingItemsFlow(private val flow: Flow<Boolean>, private val database: ShakeDatabase) :
    Flow<List<DbTicket>> {
    override suspend fun collect(collector: FlowCollector<List<DbTicket>>) {
        flow.collect(PendingItemsCollector(collector, database))
    }
}
