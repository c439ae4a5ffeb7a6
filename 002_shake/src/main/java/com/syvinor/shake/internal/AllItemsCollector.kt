package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each change signal to a fresh full list of chat messages; nothing is cached between
 * emissions.
 */
internal class AllItemsCollector(
    private val collector: FlowCollector<List<DbChatMessage>>,
    private val database: ShakeDatabase,
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        // The Boolean is ignored, so false triggers a reload just like true.
        collector.emit(database.getAllChatMessages())
    }
}
