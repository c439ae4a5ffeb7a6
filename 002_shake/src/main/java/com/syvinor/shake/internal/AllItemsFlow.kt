/*
 * Maps each change signal from the upstream flow to a fresh list of every stored chat message.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AllItemsFlow(private val flow: Flow<Boolean>, private val database: ShakeDatabase) :
    Flow<List<DbChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<DbChatMessage>>) {
        // Nothing is emitted until upstream emits.
        flow.collect(AllItemsCollector(collector, database))
    }
}
