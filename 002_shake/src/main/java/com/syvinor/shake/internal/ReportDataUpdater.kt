package com.syvinor.shake.internal

/**
 * Fills the shared invocation data with a newly built report, for a new ticket or chat started
 * from the home screen. The screen on top is then the SDK's own, so no screenshot is taken.
 */
internal class ReportDataUpdater(
    private val reportGenerator: ShakeReportGenerator,
    private val invocationData: ShakeInvocationData
) {

    suspend fun updateInvocationData() {
        val data = reportGenerator.buildReport(includeScreenshot = false)
        // All three are overwritten together, so the invocation data never mixes fields from two
        // reports.
        invocationData.shakeReport = data.shakeReport
        invocationData.screenshotPath = data.screenshotPath
        invocationData.videoPath = data.videoPath
    }
}
