/*
 * Turns domain tickets into ticket list rows, one row per ticket, in the same order.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketListItemMapper {

    fun toTicketItems(tickets: List<Ticket>, onPressed: (String) -> Unit): List<TicketListItem> {
        // A null id, title, type or time becomes an empty string, but screenshot stays nullable,
        // and every row gets the same onPressed callback.
        return tickets.map { ticket ->
            TicketListItem(
                ticketId = ticket.id ?: "",
                title = ticket.title ?: "",
                subtitle = ticket.type ?: "",
                time = ticket.timeFrame ?: "",
                screenshot = ticket.screenshot,
                read = ticket.read,
                onPressed = onPressed
            )
        }
    }
}
