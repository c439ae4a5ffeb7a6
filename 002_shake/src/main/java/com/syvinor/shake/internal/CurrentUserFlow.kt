/*
 * Maps each upstream change signal to the stored user, which may be null, read again from the
 * database per signal.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentUserFlow(private val flow: Flow<Boolean>, private val database: ShakeDatabase) :
    Flow<DbUser?> {
    override suspend fun collect(collector: FlowCollector<DbUser?>) {
        flow.collect(CurrentUserCollector(collector, database))
    }
}
