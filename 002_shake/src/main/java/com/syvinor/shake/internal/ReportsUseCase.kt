/*
 * Turns each value of the report change signal into a ticket list built from the sender's pending
 * reports. ReportsFlow subscribes to the signal for each collector and wraps that collector in
 * ReportsFlowCollector, which keeps only user-reported reports, sorts them newest first and maps
 * them to tickets.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

internal class ReportsUseCase(
    private val reportSender: ReportSender,
    private val reportTicketMapper: ReportTicketMapper,
    private val reportChangeSignal: ReportChangeSignal
) : ScopedTask<Unit, Flow<List<Ticket>>>() {
    /**
     * Each change of the report signal produces a fresh ticket list, built on the IO
     * dispatcher.
     */
    override fun execute(params: Unit?): Flow<List<Ticket>> {
        return ReportsFlow(reportChangeSignal.state, this).flowOn(Dispatchers.IO)
    }

    internal class ReportsFlow(private val flow: Flow<Boolean>, private val useCase: ReportsUseCase) :
        Flow<List<Ticket>> {
        override suspend fun collect(collector: FlowCollector<List<Ticket>>) {
            return flow.collect(ReportsFlowCollector(collector, useCase))
        }
    }

    internal class ReportsFlowCollector(
        private val collector: FlowCollector<List<Ticket>>,
        private val useCase: ReportsUseCase
    ) : FlowCollector<Boolean> {
        /**
         * The signal's value is ignored: true and false both trigger a full rebuild, so repeated
         * signals give repeated lists.
         */
        override suspend fun emit(value: Boolean) {
            val pendingReports = useCase.reportSender.pendingReports
                .filter { it.userReported }
                .sortedWith(ReportTimeComparator())
                .toMutableList()

            val tickets = useCase.reportTicketMapper.toTickets(pendingReports)
            collector.emit(tickets)
        }
    }

    class ReportTimeComparator : Comparator<ShakeReport> {
        override fun compare(report1: ShakeReport, report2: ShakeReport): Int {
            // The arguments are swapped so later times come first: for times 5 and 9 this compares
            // 9 with 5, which is positive, so the report at 9 sorts first.
            return compareValues(report2.issueReportedTime, report1.issueReportedTime)
        }
    }
}
