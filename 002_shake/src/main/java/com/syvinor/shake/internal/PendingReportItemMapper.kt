package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

/**
 * Turns unsent reports into ticket list rows, one per ticket and in the same order; ticket id and
 * subtitle stay empty.
 */
internal class PendingReportItemMapper {

    fun toTicketItems(tickets: List<Ticket>): List<TicketListItem> {
        // Missing title or time frame become empty strings; the screenshot passes through as is,
        // null included. A report not yet sent has no ticket to open, so a press does nothing.
        return tickets.map {
            TicketListItem(
                ticketId = "",
                title = it.title ?: "",
                subtitle = "",
                time = it.timeFrame ?: "",
                screenshot = it.screenshot,
                onPressed = {}
            )
        }
    }

}
