/*
 * Gathers the parts of a report invocation at the same time: it toggles screen recording to get a
 * recording path, captures a screenshot of the current activity, and builds a report from the
 * given data and type. The three results are bundled into ShakeInvocationData, and each part is
 * null when its flag is false.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeReportData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ShakeReportGenerator(
    private val screenProvider: ScreenProvider,
    private val shakeScreenCapture: ScreenshotCapturer,
    private val screenRecordingManager: ScreenRecordingManager,
    private val shakeReportBuilder: ReportDataBuilder,
) {

    suspend fun buildReport(
        includeScreenshot: Boolean = true,
        includeRecording: Boolean = true,
        includeReport: Boolean = true,
        data: ShakeReportData = MetadataManager.defaultReportData(),
        type: ReportType = ReportType.MANUAL,
    ): ShakeInvocationData {
        // The three async jobs are children of this IO scope, so the call returns only after all
        // of them finish, and an exception in one cancels the rest.
        return withContext(Dispatchers.IO) {
            val recordingPath =
                async { if (includeRecording) getRecordingPath() else null }
            val screenshotPath =
                async { if (includeScreenshot) captureScreenshot() else null }
            val shakeReport =
                async { if (includeReport) buildReport(data, type) else null }

            val recordingPathResult = recordingPath.await()
            val screenshotPathResult = screenshotPath.await()
            val shakeReportResult = shakeReport.await()

            ShakeInvocationData(
                shakeReportResult,
                screenshotPathResult,
                recordingPathResult,
                false
            )
        }
    }

    private suspend fun getRecordingPath(): String? {
        // Suspends until toggleRecording hands back a path through the callback; that path, which
        // may be null, becomes the recording result.
        return suspendCoroutine { cont ->
            screenRecordingManager.toggleRecording(object : RecordingCallback {
                override fun onResult(path: String?) {
                    cont.resume(path)
                }
            })
        }
    }

    private suspend fun captureScreenshot(): String? {
        // Screenshot capture is switched to the main thread, and a missing activity reference
        // reaches the capturer as null.
        return withContext(Dispatchers.Main) {
            val activity = screenProvider.currentActivityReference()?.get()
            shakeScreenCapture.captureScreenshot(activity)
        }
    }

    private fun buildReport(
        data: ShakeReportData,
        type: ReportType
    ): ShakeReport? {
        return shakeReportBuilder
            .setData(data)
            .setType(type)
            .build()
    }
}
