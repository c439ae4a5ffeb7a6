package com.syvinor.shake.internal

/**
 * Fills the shared invocation data with a newly built report, for a new ticket or chat started
 * from the home screen.
 */
internal class ReportDataUpdater(
    private val reportGenerator: ShakeReportGenerator,
    private val invocationData: ShakeInvocationData
) {

    suspend fun updateInvocationData() {
        val data = reportGenerator.buildReport()
        invocationData.shakeReport = data.shakeReport
        invocationData.screenshotPath = data.screenshotPath
        invocationData.videoPath = data.videoPath
    }
}
