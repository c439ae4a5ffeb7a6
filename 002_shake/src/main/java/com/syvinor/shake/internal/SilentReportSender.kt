/*
 * Sends a report in the background with no user interaction. It stops early when there is no
 * configuration, when a one-time recording is active or when user feedback is off. Otherwise it
 * builds an AUTOMATIC report from the merged attachments and strips the parts the configuration
 * leaves out. It uploads the report by suspending on the sender's callback and, when told to,
 * shows the sent dialog on the main thread.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeReportConfiguration
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import com.syvinor.shake.report.ShakeReportData
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class SilentReportSender(
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val reportManager: ReportSender,
    private val lifecycleObserver: ShakePromptController,
    private val shakeReportGenerator: ShakeReportGenerator,
    private val screenRecordingManager: ScreenRecordingManager
) {

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Lets only one silent report be built and uploaded at a time, since every launched coroutine
     * takes this lock first.
     */
    private val mutex = Mutex()

    fun sendSilentReport(
        title: String?,
        internalReportData: ShakeReportData?,
        externalReportData: ShakeReportData?,
        shakeReportConfiguration: ShakeReportConfiguration?
    ) {
        if (shakeReportConfiguration == null) {
            return
        }

        if (featureFlagProvider.isOneTimeRecordingActive() || !featureFlagProvider.isUserFeedbackEnabled()) {
            return
        }

        scope.launch {
            mutex.withLock {
                // The fourth value that buildReport returns is not used here.
                val (report, screenshotPath, videoPath, _) = shakeReportGenerator.buildReport(
                    includeScreenshot = shakeReportConfiguration.screenshot,
                    includeRecording = shakeReportConfiguration.video,
                    includeReport = true,
                    data = mergeAttachments(externalReportData, internalReportData),
                    type = ReportType.AUTOMATIC
                )

                // This runs before the null check below, so auto recording is requested even when
                // no report was built.
                if (featureFlagProvider.isAutoVideoRecording()) {
                    screenRecordingManager.requestAutoRecording()
                }

                if (report == null) {
                    return@withLock
                }

                // Replaces any custom fields with a single title field, which is an empty string
                // when no title is given.
                report.customFields = arrayListOf(CustomField("title", "Title", title ?: ""))

                if (shakeReportConfiguration.screenshot) {
                    report.localScreenshot = screenshotPath
                }

                if (shakeReportConfiguration.video) {
                    report.localVideo = videoPath
                }

                // Black box data and activity history are dropped unless the configuration enables
                // them.
                if (!shakeReportConfiguration.blackBoxData) {
                    report.blackBox = null
                }

                if (!shakeReportConfiguration.activityHistoryData) {
                    report.activityHistory = null
                }

                // Suspends while holding the lock until the sender calls onSuccess or onFailure.
                val isReportSent = uploadReport(report)

                if (isReportSent) {
                    if (!shakeReportConfiguration.showReportSentMessage) {
                        return@withLock
                    }

                    // Skips the dialog when there is no current activity or it has already been
                    // garbage collected.
                    val activity = screenProvider.currentActivityReference()?.get() ?: return@withLock

                    // The dialog touches the UI, so it runs on the main dispatcher, not the IO
                    // scope.
                    withContext(Dispatchers.Main) {
                        lifecycleObserver.showTicketSentDialog(activity)
                    }
                } else {
                    Logger.debug("Failed uploading silent report")
                }
            }
        }
    }

    private fun mergeAttachments(
        externalData: ShakeReportData?,
        internalData: ShakeReportData?,
    ): ShakeReportData {
        // External files go first, then internal ones. A null data object adds nothing, so the
        // result can be an empty list.
        val mergedData: MutableList<ShakeFile> = ArrayList()
        val externalAttachments = externalData?.attachedFiles()
        val internalAttachments = internalData?.attachedFiles()

        externalAttachments?.let { mergedData.addAll(it) }
        internalAttachments?.let { mergedData.addAll(it) }

        return ShakeReportData { mergedData }
    }

    private suspend fun uploadReport(report: ShakeReport): Boolean =
        suspendCoroutine { cont ->
            reportManager.sendReport(report, object : ReportUploadCallback {
                override fun onSuccess(ticketId: String) {
                    cont.resume(true)
                }

                override fun onFailure() {
                    cont.resume(false)
                }
            })
        }
}
