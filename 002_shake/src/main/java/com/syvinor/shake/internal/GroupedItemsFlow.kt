package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow of users; each collect subscribes to the upstream signal anew with its own collector.
 */
internal class GroupedItemsFlow(private val flow: Flow<Boolean>, private val database: ShakeDatabase) :
    Flow<List<DbUser>> {
    override suspend fun collect(collector: FlowCollector<List<DbUser>>) {
        flow.collect(GroupedItemsCollector(collector, database))
    }

}
