/*
 * Forwards the Boolean success value of each invocation straight to the fragment's finishReport.
 */
package com.syvinor.shake.internal

internal class FinishReportCallback(private val fragment: NewTicketFragment) : (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        fragment.finishReport(success)
    }
}
