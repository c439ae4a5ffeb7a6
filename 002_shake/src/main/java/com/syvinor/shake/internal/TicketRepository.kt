/*
 * Declares the ticket layer's contract. The Call methods hand back prepared Retrofit calls that
 * the caller runs itself. The suspend methods send, fetch, sync and clear data and must run inside
 * a coroutine. The Flow methods give streams that the caller collects to follow tickets, chat
 * messages and participants.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket
import java.io.File
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Tickets, their chat messages and participants, stored locally and synced with the backend.
 * Where a method takes the app user id first, that is the server-issued id of the stored user.
 */
internal interface TicketRepository {
    /**
     * Null means no call was built, so callers check the result before executing or enqueuing it.
     */
    fun createReportCall(shakeReport: ShakeReport): Call<ResponseBody>?

    fun createAttachmentCall(file: File): Call<RemoteUrl>

    fun createCrashCall(crashFile: File): Call<ResponseBody>

    suspend fun sendChatMessage(ticketId: String?, chatKey: String?, message: String?)

    suspend fun uploadChatMessage(ticketId: String?, messageId: String?)

    suspend fun fetchTickets(chatId: String?, since: Long): List<ChatNotification>

    suspend fun syncTicketIfRead(chatKey: String?, ticketId: String?)

    suspend fun syncUnsyncedTickets(chatKey: String?)

    suspend fun getNextTimestamp(): Long

    fun observeTickets(): Flow<List<Ticket>>

    suspend fun getTicket(ticketId: String?): Ticket?

    fun observeTicket(ticketId: String): Flow<Ticket>

    fun observeChatMessages(): Flow<List<ChatMessage>>

    fun observeChatMessages(ticketId: String): Flow<List<ChatMessage>>

    fun observeChatParticipants(): Flow<List<ChatParticipant>>

    suspend fun clearAll()

    suspend fun clearChatMessages()

    suspend fun clearTickets()

    suspend fun hasTickets(): Boolean
}
