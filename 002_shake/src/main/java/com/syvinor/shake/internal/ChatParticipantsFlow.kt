/*
 * Maps each upstream change signal to the chat participants read from the database at that moment;
 * the Boolean value itself is ignored.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatParticipantsFlow(private val flow: Flow<Boolean>, private val database: ShakeDatabase) :
    Flow<List<DbChatParticipant>> {
    override suspend fun collect(collector: FlowCollector<List<DbChatParticipant>>) {
        flow.collect(ChatParticipantsCollector(collector, database))
    }

}
