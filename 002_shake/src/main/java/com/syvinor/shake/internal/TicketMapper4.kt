package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketMapper4 {

    fun toTicketItems(tickets: List<Ticket>): List<TicketListItem> {
        // Missing title or time frame become empty strings; the screenshot passes through as is,
        // null included.
        return tickets.map {
            TicketListItem(
                message = it.title ?: "",
                timeFrame = it.timeFrame ?: "",
                url = it.screenshot
            )
        }
    }

}
