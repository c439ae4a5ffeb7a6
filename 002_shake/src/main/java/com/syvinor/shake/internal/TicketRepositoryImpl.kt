package com.syvinor.shake.internal

import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call

internal class TicketRepositoryImpl(
    private val db: ShakeDao,
    private val api: ShakeApi,
    private val mapper: TicketDataMapper,
) : TicketRepository {

    private suspend fun insertChatMessage(ticketId: String?, message: DbChatMessage) =
        withContext(Dispatchers.IO) {
            SendReplyLambda(message, this@TicketRepositoryImpl, ticketId).runSuspend(this)
        }

    private suspend fun upsertTicket(ticketId: String?, ticket: DbTicket) =
        withContext(Dispatchers.IO) {
            MarkTicketReadLambda(ticket, this@TicketRepositoryImpl, ticketId).runSuspend(this)
        }

    private fun markTicketRead(ticketId: String?) {
        try {
            val messages = db.getChatMessagesForTicket(ticketId)
            // A ticket with no messages is left unchanged.
            val lastControlMessage = messages.lastOrNull() ?: return
            db.updateTicketField(ticketId, lastControlMessage.timestamp)
        } catch (_: Exception) {
        }
    }

    // Moves the message just past the ticket's last activity if it would sort before it.
    private fun adjustMessageTimestamp(message: DbChatMessage) {
        try {
            val ticket = db.getTicket(message.ticketId)
            val ticketTs = DateUtils.parseToMillis(ticket.lastActivity ?: "")
            val msgAdjusted = DateUtils.parseToMillis(message.timestamp ?: "")
            // A zero from parseToMillis is treated as a missing or unparsable time, so no shift is
            // made. For example, a ticket at 1000 ms and a message at 900 ms gives the message
            // 1001 ms.
            if (ticketTs != 0L && msgAdjusted != 0L && ticketTs > msgAdjusted) {
                message.timestamp = DateUtils.formatTimestamp(ticketTs + 1)
            }
        } catch (_: Exception) {
        }
    }

    override fun createReportCall(shakeReport: ShakeReport): Call<*>? {
        // A missing report type, or one that is neither feedback nor crash, produces no call.
        val reportType = shakeReport.reportType ?: return null
        return when {
            ReportType.isFeedbackReport(reportType) -> api.createFeedbackReport(shakeReport)
            ReportType.isCrashReport(reportType) -> api.createCrashReport(shakeReport)
            else -> null
        }
    }

    override fun createAttachmentCall(file: File): Call<*> {
        val part = NetworkUtils.instance.createFilePart(file)
        return api.uploadAttachment(part)
    }

    override fun createCrashCall(crashFile: File): Call<*> {
        val part = NetworkUtils.instance.createFilePart(crashFile)
        return api.uploadCrash(part)
    }

    override suspend fun sendChatMessage(ticketId: String?, chatKey: String?, message: String?) =
        withContext(Dispatchers.IO) {
            try {
                // The SDK's own chat participant is the author of outgoing messages.
                val device = db.getUsers().firstOrNull { it.role == "MOBILE_SDK" }
                // With no participant in the MOBILE_SDK role, the message is stored with an empty
                // author id.
                val authorId = device?.id ?: ""

                val newId = UUID.randomUUID().toString()
                val chatMessage = DbChatMessage(
                    id = newId,
                    message = message,
                    read = 0,
                    control = 0,
                    delivered = 1,
                    ticketId = chatKey,
                    timestamp = DateUtils.currentTimestamp(),
                    authorId = authorId,
                )

                // This must run before the insert so the stored row already carries the shifted
                // timestamp.
                adjustMessageTimestamp(chatMessage)

                db.insertChatMessage(chatMessage)

                // This runs after the insert so the new message is the last one and its timestamp
                // is what gets recorded on the ticket.
                markTicketRead(chatKey)

                // Only the id is passed, so the upload re-reads the stored row, including any
                // timestamp shift.
                uploadChatMessage(ticketId, newId)
            } catch (_: Exception) {
            }
        }

    override suspend fun uploadChatMessage(ticketId: String?, messageId: String?) =
        withContext(Dispatchers.IO) {
            try {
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
            // A non-positive value sends null, which requests tickets without a lower time bound.
            val response = api.fetchTickets(
                chatId,
                if (since > 0) since else null,
            )

            val tickets = mapper.mapTickets(response.tickets ?: emptyList())
            val idsToDelete = mapper.mapTicketsForDeletion(response.tickets ?: emptyList())
            val messages = mapper.mapParticipants(response.participants ?: emptyList())

            db.insertTickets(tickets)
            db.insertChatMessages(messages)

            // Deletion runs after the inserts, so ids the mapper marks for deletion are removed
            // even if they were just written.
            db.deleteTickets(idsToDelete)

            response.toChatNotifications()
        } catch (_: Exception) {
            // Any failure, from the network or the database, yields no notifications, and the
            // caller cannot tell this apart from having nothing new.
            emptyList()
        }
    }

    override suspend fun syncTicketIfRead(chatKey: String?, ticketId: String?) =
        withContext(Dispatchers.IO) {
            try {
                val ticket = db.getTicket(ticketId)
                val messages = db.getChatMessagesForTicket(ticketId)
                // The sync is skipped when every message already has read set to nonzero.
                if (!messages.any { it.read == 0 }) return@withContext

                // The ticket is keyed by chatKey here, while the lookup above used ticketId.
                upsertTicket(chatKey, ticket)
            } catch (_: Exception) {
            }
        }

    override suspend fun syncUnsyncedTickets(chatKey: String?) =
        withContext(Dispatchers.IO) {
            try {
                // A failure on one ticket ends the loop, and the remaining tickets wait for the
                // next call.
                val tickets = db.unsyncedTickets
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
            val result = DateUtils.parseToMillis(first?.lastActivity ?: "")
            // One is added so the next fetch starts just after the newest known activity. For
            // example, 5000 ms becomes 5000 + 1 = 5001 ms. Zero stays zero, and fetchTickets then
            // sends no lower bound.
            if (result != 0L) result + 1 else result
        } catch (_: Exception) {
            0L
        }
    }

    override fun observeTickets(): Flow<List<DbTicket>> =
        db.observeTickets().readThroughListFlow(repository = this).flowOn(Dispatchers.IO)

    override suspend fun getTicket(ticketId: String?): DbTicket? =
        db.getTicket(ticketId)?.let { mapper.mapTicket(it) }

    override fun observeTicket(ticketId: String): Flow<DbTicket?> =
        db.observeTicket(ticketId).readThroughSingleFlow(repository = this)
            .flowOn(Dispatchers.IO)

    override fun observeChatMessages(): Flow<List<DbChatMessage>> =
        db.observeChatMessages()
            .asReversedResultListFlow { it.reversed() }
            .flowOn(Dispatchers.IO)

    override fun observeChatMessages(ticketId: String): Flow<List<DbChatMessage>> =
        db.observeChatMessages(ticketId)
            .toListResultFlow { it.reversed() }
            .flowOn(Dispatchers.IO)

    override fun observeChatParticipants(): Flow<List<DbChatParticipant>> =
        db.observeChatParticipants().mapListFlow { it.map(mapper::mapParticipant) }
            .flowOn(Dispatchers.IO)

    override suspend fun clearAll() {
        db.deleteAllTickets()
    }

    override suspend fun clearChatMessages() {
        db.clearActivityHistory()
    }

    override suspend fun clearTickets() {
        db.deleteAllChatMessages()
    }

    override suspend fun hasTickets(): Boolean =
        db.tickets?.isNotEmpty() == true

    private fun FetchTicketsResponse.toChatNotifications(): List<ChatNotification> {
        val ticketsResponse = tickets ?: return emptyList()
        return ticketsResponse.map { ticket ->
            val id = ticket.id ?: ""
            val title = ticket.title ?: ""
            // Only the first unread message of each ticket becomes a notification. Tickets with no
            // unread message are dropped by filterNotNull.
            val msg = ticket.messages?.firstOrNull { !it.isRead }
                ?.let { m -> ChatNotification(id, title, m.message ?: "") }
            msg
        }.filterNotNull()
    }
}
