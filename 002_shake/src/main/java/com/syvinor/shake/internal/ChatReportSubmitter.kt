/*
 * Submits a chat message as a new ticket. It first rewrites the given report in place as a chat
 * report, then sends it, refreshes the ticket list and checks that the new ticket can be found in
 * the repository before returning its id. The submit listener from the global report configuration
 * is notified on both success and failure with the report's custom fields. On failure, the
 * original error is rethrown after the listener has been called.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Handles submission of new chat reports.
 */
internal class ChatReportSubmitter(
    private val ticketRepository: TicketRepository,
    private val sendShakeReportUseCase: ReportSubmitter,
    private val fetchTicketsUseCase: FetchTicketsUseCase,
) : SuspendUseCase<ChatReportSubmitter.Params?, String>() {
    data class Params(
        val shakeReport: ShakeReport,
        val message: String,
    )

    override suspend fun execute(params: Params?): String {
        if (params == null) throw Exception("Params not provided")
        val shakeReport = params.shakeReport

        // Create the title field from the initial message
        val initialMessage =
            CustomField(
                "title",
                "Title",
                params.message,
            )

        shakeReport.userReported = true
        /**
         * This replaces any custom fields already on the report, so the listener map built below
         * holds only this single field.
         */
        shakeReport.customFields = listOf(initialMessage)
        shakeReport.chatMessage = params.message
        shakeReport.tags.add("chat")

        val ticketId: String
        try {
            ticketId = sendShakeReportUseCase.execute(ReportSubmitter.Params(shakeReport))
            // The join waits for the ticket fetch to finish, so the repository lookup on the next
            // line can see the ticket that was just created.
            fetchTicketsUseCase.execute(Unit).join()
            val ticket = ticketRepository.getTicket(ticketId)
            ticket ?: throw Exception("Ticket not fetched")
        } catch (e: Throwable) {
            // Builds a map from each custom field's label to its value, with null turned into an
            // empty string. It is sent to the listener before the error is rethrown, so a failed
            // submit is still reported.
            val data = shakeReport.customFields?.associate { (it.label ?: "") to (it.value ?: "") } ?: mapOf()
            SdkState.getGlobalReportConfiguration()?.let {
                it.shakeSubmitListener?.onShakeSubmit("chat", data)
            }
            throw e
        }

        val data = shakeReport.customFields?.associate { (it.label ?: "") to (it.value ?: "") } ?: mapOf()
        SdkState.getGlobalReportConfiguration()?.let {
            it.shakeSubmitListener?.onShakeSubmit("chat", data)
        }
        return ticketId
    }
}
