/*
 * Keeps chat tickets, messages and participants in a local store and exchanges them with a remote
 * API. Incoming data goes through fetchTickets: the response is mapped to database rows, the rows
 * are written, and the same response becomes one notification per ticket that has an unread
 * message. An outgoing message is built and stored by sendChatMessage, which then moves the
 * ticket's last activity forward. uploadChatMessage then reloads the stored row by id and passes
 * it on. The observe methods map database flows to domain models on the IO dispatcher, and most
 * suspend methods turn any exception into an empty list, 0L or no effect.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket
import com.syvinor.shake.report.ReportType
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okhttp3.ResponseBody
import retrofit2.Call

internal class TicketRepositoryImpl(
    val db: ShakeDao,
    val api: ShakeApi,
    val mapper: TicketDataMapper,
) : TicketRepository {

    /**
     * Hands the stored row, this repository and the ticket id (empty when null) to a SendReplyTask
     * and invokes it with the IO coroutine scope.
     */
    private suspend fun insertChatMessage(ticketId: String?, message: DbChatMessage) =
        withContext(Dispatchers.IO) {
            SendReplyTask(message, this@TicketRepositoryImpl, ticketId.orEmpty())(this)
        }

    /**
     * Same pattern as insertChatMessage, but with a MarkTicketReadTask and a ticket row.
     */
    private suspend fun upsertTicket(ticketId: String?, ticket: DbTicket) =
        withContext(Dispatchers.IO) {
            MarkTicketReadTask(ticket, this@TicketRepositoryImpl, ticketId.orEmpty())(this)
        }

    /**
     * Copies the timestamp of the last message in the list, in the order the DAO returns it, into
     * the ticket's last activity; a ticket with no messages is left unchanged and exceptions are
     * ignored.
     */
    fun markTicketRead(ticketId: String?) {
        try {
            val messages = db.getChatMessagesForTicket(ticketId)
            val lastControlMessage = messages.lastOrNull() ?: return
            db.updateTicketLastActivity(ticketId, lastControlMessage.timestamp)
        } catch (_: Exception) {
        }
    }

    // Moves the message just past the ticket's last activity if it would sort before it.
    private fun adjustMessageTimestamp(message: DbChatMessage) {
        try {
            val ticket = db.getTicket(message.ticketId)
            val ticketTs = DateUtils.parseToMillis(ticket.lastActivity ?: "")
            val msgAdjusted = DateUtils.parseToMillis(message.timestamp ?: "")
            // A parsed value of 0 is treated as unknown, so nothing moves then; e.g. ticket at
            // 1000 ms and message at 900 ms gives the message format(1001).
            if (ticketTs != 0L && msgAdjusted != 0L && ticketTs > msgAdjusted) {
                message.timestamp = DateUtils.formatTimestamp(ticketTs + 1)
            }
        } catch (_: Exception) {
        }
    }

    override fun createReportCall(shakeReport: ShakeReport): Call<ResponseBody>? {
        // Returns null when the report has no type or its type is neither feedback nor crash.
        val reportType = shakeReport.reportType ?: return null
        return when {
            ReportType.isFeedbackReport(reportType) -> api.createFeedbackReport(shakeReport)
            ReportType.isCrashReport(reportType) -> api.createCrashReport(shakeReport)
            else -> null
        }
    }

    override fun createAttachmentCall(file: File): Call<RemoteUrl> {
        val part = NetworkUtils.createFilePart(file)
        return api.uploadAttachment(part)
    }

    override fun createCrashCall(crashFile: File): Call<ResponseBody> {
        val part = NetworkUtils.createFilePart(crashFile)
        return api.uploadCrash(part)
    }

    override suspend fun sendChatMessage(ticketId: String?, chatKey: String?, message: String?): Unit =
        withContext(Dispatchers.IO) {
            try {
                // The SDK's own chat participant is the author of outgoing messages.
                val device = db.getChatParticipants().firstOrNull { it.role == "MOBILE_SDK" }
                // Without a MOBILE_SDK participant the message is stored with an empty sender id.
                val authorId = device?.id ?: ""

                val newId = UUID.randomUUID().toString()
                // chatKey, not ticketId, is the message's ticket key; the author's own message
                // starts as read, unsynced and not failed.
                val chatMessage = DbChatMessage(
                    id = newId,
                    body = message,
                    synced = 0,
                    failed = 0,
                    read = 1,
                    ticketId = chatKey,
                    timestamp = DateUtils.currentTimestamp(),
                    senderId = authorId,
                )

                // Must run before the insert so the stored row already carries the adjusted
                // timestamp.
                adjustMessageTimestamp(chatMessage)

                db.insertChatMessage(chatMessage)

                // Runs after the insert so the new message can be the last one whose timestamp
                // becomes the ticket's last activity.
                markTicketRead(chatKey)

                uploadChatMessage(ticketId, newId)
            } catch (_: Exception) {
            }
        }

    override suspend fun uploadChatMessage(ticketId: String?, messageId: String?): Unit =
        withContext(Dispatchers.IO) {
            try {
                // The message is re-read by id, so the upload uses the persisted fields, including
                // any adjusted timestamp.
                val row = db.getChatMessage(messageId)
                insertChatMessage(ticketId, row)
            } catch (_: Exception) {
            }
        }

    override suspend fun fetchTickets(
        chatId: String?,
        since: Long,
    ): List<ChatNotification> = withContext(Dispatchers.IO) {
        try {
            val response = api.fetchTickets(
                chatId,
                if (since > 0) since else null,
            )

            val tickets = mapper.toDbTickets(response.tickets ?: emptyList())
            val messages = mapper.flattenMessages(response.tickets ?: emptyList())
            val participants = mapper.toDbChatParticipants(response.participants ?: emptyList())

            db.insertTickets(tickets)
            db.insertChatMessages(messages)
            db.insertChatParticipants(participants)

            // A null chatId becomes an empty userId on every notification.
            response.toChatNotifications(chatId.orEmpty())
        } catch (_: Exception) {
            emptyList()
        }
    }

    override suspend fun syncTicketIfRead(chatKey: String?, ticketId: String?): Unit =
        withContext(Dispatchers.IO) {
            try {
                val ticket = db.getTicket(ticketId) ?: return@withContext
                val messages = db.getChatMessagesForTicket(ticketId)
                // Goes on only when at least one message has read == 0; a missing ticket or a
                // fully read ticket returns without effect.
                if (!messages.any { it.read == 0 }) return@withContext

                // chatKey, not ticketId, is passed as upsertTicket's ticket id.
                upsertTicket(chatKey, ticket)
            } catch (_: Exception) {
            }
        }

    override suspend fun syncUnsyncedTickets(chatKey: String?): Unit =
        withContext(Dispatchers.IO) {
            try {
                val tickets = db.unsyncedTickets
                // Tickets are processed one after another; an exception ends the loop and the
                // remaining tickets are skipped.
                for (ticket in tickets) {
                    upsertTicket(chatKey, ticket)
                }
            } catch (_: Exception) {
            }
        }

    override suspend fun getNextTimestamp(): Long = withContext(Dispatchers.IO) {
        try {
            val tickets = db.tickets
            val first = tickets.firstOrNull()
            // Uses whichever ticket the DAO lists first; e.g. a last activity of 5000 ms returns
            // 5001, and 0 stays 0 when the list is empty or parsing gives 0.
            val result = DateUtils.parseToMillis(first?.lastActivity ?: "")
            if (result != 0L) result + 1 else result
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * The DAO flow is collected inside the flow builder with the emitter and this repository
     * handed to a TicketListReadCollector, and flowOn moves both onto IO.
     */
    override fun observeTickets(): Flow<List<Ticket>> =
        flow { db.observeTickets().collect(TicketListReadCollector(this, this@TicketRepositoryImpl)) }
            .flowOn(Dispatchers.IO)

    /**
     * Not switched to IO, so the lookup runs on the caller's dispatcher; null when no ticket is
     * stored.
     */
    override suspend fun getTicket(ticketId: String?): Ticket? =
        db.getTicket(ticketId)?.let { mapper.toTicket(it) }

    // A missing ticket emits nothing until it is stored.
    override fun observeTicket(ticketId: String): Flow<Ticket> =
        flow { db.observeTicket(ticketId).filterNotNull().collect(TicketReadCollector(this, this@TicketRepositoryImpl)) }
            .flowOn(Dispatchers.IO)

    override fun observeChatMessages(): Flow<List<ChatMessage>> =
        db.observeChatMessages()
            .map { mapper.toChatMessages(it) }
            .flowOn(Dispatchers.IO)

    // Oldest first, as the database returns them: the chat screen shows the newest at the bottom.
    override fun observeChatMessages(ticketId: String): Flow<List<ChatMessage>> =
        db.observeChatMessagesForTicket(ticketId)
            .map { mapper.toChatMessages(it) }
            .flowOn(Dispatchers.IO)

    override fun observeChatParticipants(): Flow<List<ChatParticipant>> =
        db.observeChatParticipants().map { it.map(mapper::toChatParticipant) }
            .flowOn(Dispatchers.IO)

    /**
     * Clears tickets, then messages, then participants.
     */
    override suspend fun clearAll() {
        clearTickets()
        clearChatMessages()
        db.deleteAllChatParticipants()
    }

    override suspend fun clearChatMessages() {
        db.deleteAllChatMessages()
    }

    override suspend fun clearTickets() {
        db.deleteAllTickets()
    }

    /**
     * False when the DAO returns null or an empty list.
     */
    override suspend fun hasTickets(): Boolean =
        db.tickets?.isNotEmpty() == true

    private fun FetchTicketsResponse.toChatNotifications(userId: String): List<ChatNotification> {
        val ticketsResponse = tickets ?: return emptyList()
        // Tickets without an unread message are dropped; e.g. ticket A with an unread "hi" and
        // ticket B fully read give one notification, for A with message "hi".
        return ticketsResponse.map { ticket ->
            val id = ticket.id ?: ""
            val title = ticket.title ?: ""
            ticket.messages?.firstOrNull { !it.isRead }
                ?.let { m -> ChatNotification(id = id, userId = userId, title = title, message = m.message ?: "") }
        }.filterNotNull()
    }
}
