package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbUser
import kotlinx.coroutines.flow.FlowCollector

/**
 * Rereads the current user on every signal; emits null when the database holds none.
 */
internal class CurrentUserCollector(
    private val collector: FlowCollector<DbUser?>,
    private val database: ShakeDatabase
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        collector.emit(database.getUser())
    }

}
