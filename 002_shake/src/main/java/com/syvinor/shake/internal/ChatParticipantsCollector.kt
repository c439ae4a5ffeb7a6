package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns every change signal into a fresh user list read from the database; the signal value is
 * ignored.
 */
internal class ChatParticipantsCollector(
    private val collector: FlowCollector<List<DbChatParticipant>>,
    private val database: ShakeDatabase
) : FlowCollector<Boolean> {
    // Each upstream value only signals a change; the data is read again from the database.
    override suspend fun emit(value: Boolean) {
        // One database read for every signal received, run on the collecting coroutine.
        collector.emit(database.getChatParticipants())
    }

}
