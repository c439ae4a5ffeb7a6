/*
 * Converts ticket, chat message and participant data in two stages: API models become stored rows
 * when syncing, and stored rows become domain objects for display. During ticket conversion, a
 * last-activity string is taken from the newest message and stored. toTicket later passes that
 * string to the TimeFrameResolver to get the display time frame. Message rows are pulled out of
 * their tickets and tagged with the owning ticket id, so one list of tickets can give one list of
 * messages.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.ApiChatParticipant
import com.syvinor.shake.internal.data.api.models.ApiTicket
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketDataMapper(private val timeCalculator: TimeFrameResolver) {

    /**
     * Picks the message whose created value is greatest as a plain string, treating null as empty.
     * If the list is null or empty, or the winner has no created value, it falls back to the
     * ticket time, then to an empty string.
     */
    private fun resolveLastActivity(ticket: ApiTicket): String =
        ticket.messages
            ?.maxByOrNull { it.created.orEmpty() }
            ?.created
            ?: ticket.time.orEmpty()

    /**
     * A screenshot that contains the marker text is stored as null rather than kept as a value.
     */
    private fun sanitizeScreenshot(ticket: ApiTicket): String? =
        ticket.screenshot?.takeIf { !it.contains("screenshot_not_available") }

    fun toDbTicket(apiTicket: ApiTicket): DbTicket {
        val screenshot = sanitizeScreenshot(apiTicket)
        val lastActivity = resolveLastActivity(apiTicket)
        return DbTicket().apply {
            id = apiTicket.id
            this.screenshot = screenshot
            time = apiTicket.time
            title = apiTicket.title
            type = apiTicket.type
            this.lastActivity = lastActivity
            // Every ticket mapped from the API gets syncedRead set to 1.
            syncedRead = 1
        }
    }

    fun toDbTickets(apiTickets: List<ApiTicket>): List<DbTicket> {
        return apiTickets.map { toDbTicket(it) }
    }

    fun toTicket(dbTicket: DbTicket): Ticket {
        // The time frame is derived from lastActivity, not from the ticket's own time, which is
        // kept separately as timestamp.
        val timeFrame = timeCalculator.resolve(dbTicket.lastActivity)
        return Ticket().apply {
            id = dbTicket.id
            screenshot = dbTicket.screenshot
            this.timeFrame = timeFrame.toString()
            timestamp = dbTicket.time
            title = dbTicket.title
            type = dbTicket.type
        }
    }

    fun toTickets(dbTickets: List<DbTicket>): List<Ticket> {
        return dbTickets.map { toTicket(it) }
    }

    /**
     * The row stores booleans as the ints 1 and 0. Messages from the API are always marked synced,
     * read mirrors isRead, and failed is not set here.
     */
    fun toDbChatMessage(apiChatMessage: ApiChatMessage, ticket: String): DbChatMessage {
        return DbChatMessage().apply {
            id = apiChatMessage.id
            body = apiChatMessage.message
            synced = 1
            read = if (apiChatMessage.isRead) 1 else 0
            ticketId = ticket
            timestamp = apiChatMessage.created
            senderId = apiChatMessage.userId
        }
    }

    fun toChatMessage(message: DbChatMessage): ChatMessage {
        return ChatMessage().apply {
            id = message.id
            body = message.body
            // Only the stored value 1 counts as true, so any other number reads as false.
            synced = message.synced == 1
            failed = message.failed == 1
            ticketId = message.ticketId
            timestamp = message.timestamp
            senderId = message.senderId
            read = message.read == 1
        }
    }

    fun toChatMessages(dbChatMessages: List<DbChatMessage>): List<ChatMessage> {
        return dbChatMessages.map { toChatMessage(it) }
    }

    fun toDbChatParticipant(apiChatParticipant: ApiChatParticipant): DbChatParticipant {
        return DbChatParticipant().apply {
            id = apiChatParticipant.id
            name = apiChatParticipant.name
            role = apiChatParticipant.role
        }
    }

    fun toDbChatParticipants(apiChatParticipants: List<ApiChatParticipant>): List<DbChatParticipant> {
        return apiChatParticipants.map { toDbChatParticipant(it) }
    }

    fun toChatParticipant(dbChatParticipant: DbChatParticipant): ChatParticipant {
        return ChatParticipant().apply {
            id = dbChatParticipant.id
            name = dbChatParticipant.name
            role = dbChatParticipant.role
        }
    }

    fun toChatParticipants(dbChatParticipants: List<DbChatParticipant>): List<ChatParticipant> {
        return dbChatParticipants.map { toChatParticipant(it) }
    }

    /**
     * A ticket with null messages yields an empty list, and a null ticket id falls back to an
     * empty id on every message.
     */
    fun toDbChatMessages(ticket: ApiTicket): List<DbChatMessage> {
        val messages = ticket.messages ?: listOf()
        return messages.map { toDbChatMessage(it, ticket.id ?: "") }
    }

    /**
     * Keeps input order, ticket by ticket, with each ticket's messages in their own order.
     */
    fun flattenMessages(apiTickets: List<ApiTicket>): List<DbChatMessage> {
        return apiTickets.flatMap { toDbChatMessages(it) }
    }
}
