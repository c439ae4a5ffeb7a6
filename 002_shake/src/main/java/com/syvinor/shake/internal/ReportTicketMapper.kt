/*
 * Turns ShakeReports into Ticket models, copying screenshot, timestamp and title, and adding a
 * time-frame string resolved from the reported time. type is always set to an empty string, and
 * toTickets converts each report in order.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket

internal class ReportTicketMapper(private val timeCalculator: TimeFrameResolver) {



    fun toTicket(report: ShakeReport): Ticket {
        val timeFrame = timeCalculator.resolve(report.issueReportedTime)

        val ticket = Ticket()

        ticket.screenshot = report.localScreenshot
        ticket.timeFrame = timeFrame.toString()
        ticket.timestamp = report.issueReportedTime
        ticket.title = report.getTitle()
        ticket.type = ""

        return ticket
    }

    fun toTickets(reports: MutableList<ShakeReport>): List<Ticket> {
        return reports.map { toTicket(it) }
    }

}
