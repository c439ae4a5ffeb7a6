/*
 * Turns the callback-based ReportSender into a suspend use case. execute sends the report and
 * suspends until a callback fires, then returns the ticket id or throws.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class ReportSubmitter(
    private val reportSender: ReportSender
) : SuspendUseCase<ReportSubmitter.Params?, String>() {

    data class Params(val shakeReport: ShakeReport)

    override suspend fun execute(params: Params?): String {
        /**
         * A null params fails before anything is sent.
         */
        if (params == null) throw Exception("Params not provided")

        /**
         * Each callback must resume at most once, because a second resume on the same continuation
         * throws IllegalStateException.
         */
        return suspendCoroutine { continuation ->
            reportSender.sendReport(
                params.shakeReport,
                object : ReportUploadCallback {
                    override fun onSuccess(ticketId: String) {
                        continuation.resume(ticketId)
                    }

                    override fun onFailure() {
                        continuation.resumeWithException(Exception("Failed to send shake report"))
                    }
                })
        }
    }
}
