/*
 * Captures crash reports and saves them along two paths. The instance registers itself as a crash
 * listener at construction, so each crash reaching onCrash goes to reportFatalCrash. That path
 * runs synchronously on the calling thread and stores a FATAL report, with screenshot and stack
 * trace, in the crash file store. Non-fatal crashes are checked against the feature flags and then
 * saved in a coroutine on an IO scope: it gets the video from the recording manager, takes a
 * screenshot on the main thread and hands the report to the sender. Both paths build reports
 * through buildReport, which uses the one shared builder and crash collector.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.util.Log
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Manages report capture, crash handling, and coordination with collectors and senders
 */
internal class ReportManager(
    private val application: Application,
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val touchTracker: TouchEventHandler,
    private val shakeScreenCapture: ScreenshotCapturer,
    private val reportBuilder: ReportDataBuilder,
    private val reportSender: ReportSender,
    private val crashHandler: ShakeUncaughtExceptionHandler,
    private val crashParser: CrashCollector,
    private val crashProvider: ReportFileStore,
    private val lifecycleCallbacks: CrashReportHandler,
    private val screenRecordingManager: ScreenRecordingManager
) : CrashListener {

    /**
     * Non-fatal saves are launched in this scope, so reportNonFatalCrash returns without waiting
     * for the capture to finish.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    init {
        // Registering here means fatal crash handling is active as soon as the object exists, even
        // before installUncaughtHandler is called.
        crashHandler.addCrashListener(this)
    }

    private fun saveNonFatalCrash(throwable: Throwable, clusterId: String?) {
        scope.launch {
            try {
                touchTracker.clearTouches()

                val activity = screenProvider.currentActivityReference()?.get()
                // The coroutine waits here until the recording callback fires, so the screenshot
                // is only taken after the video path is known.
                val video = awaitLocalVideo()
                var screenshot: String? = null

                if (activity != null) {
                    // Only the screenshot capture runs on the main thread. The rest of the save
                    // stays on IO.
                    screenshot = withContext(Dispatchers.Main) {
                        shakeScreenCapture.captureScreenshot(activity)
                    }
                }

                val shakeReport = buildReport(ReportType.NON_FATAL, throwable, null)
                // The app's cluster id, when it gives one, replaces the generated one.
                if (clusterId != null) shakeReport.clusterId = clusterId
                shakeReport.localScreenshot = screenshot
                shakeReport.localVideo = video

                reportSender.saveReport(shakeReport)

                withContext(Dispatchers.Main) {
                    // A new auto recording is requested only with a live activity, no active
                    // report flow and the auto recording flag set.
                    if (activity != null && !featureFlagProvider.isAnyReportFlowActive() && featureFlagProvider.isAutoVideoRecording()) {
                        screenRecordingManager.requestAutoRecording()
                    }
                }
            } catch (e: Exception) {
                Logger.debug("Failed to save non fatal crash", e)
            }
        }
    }

    /**
     * Toggles recording and suspends until the callback returns a file path, which may be null. If
     * the callback never fires, the caller stays suspended.
     */
    private suspend fun awaitLocalVideo(): String? {
        return suspendCoroutine { continuation ->
            screenRecordingManager.toggleRecording(object : RecordingCallback {
                override fun onResult(filePath: String?) {
                    continuation.resume(filePath)
                }
            })
        }
    }

    private fun buildReport(
        type: ReportType,
        throwable: Throwable,
        userDescription: String?
    ): ShakeReport {
        // Only the thread data from the collector goes into the report, and every report gets a
        // freshly generated id.
        val crashData = crashParser.collectCrashData(throwable)
        return reportBuilder
            .setShakeReportId(IdGenerator.generateId())
            .setType(type)
            .setThreads(crashData.threads)
            .setDescription(userDescription)
            .build()
    }

    fun installUncaughtHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // The previous default handler is given to crashHandler before crashHandler replaces it,
        // so it remains reachable.
        crashHandler.setDefaultHandler(defaultHandler)
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }

    fun registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onCrash(thread: Thread?, throwable: Throwable?) {
        reportFatalCrash(throwable, null)
    }

    /**
     * Saves a report for a crash that stops the app, with a screenshot of the
     * current activity and the stack trace.
     */
    fun reportFatalCrash(throwable: Throwable?, description: String?) {
        // A null throwable returns at once and nothing is saved.
        if (throwable == null) {
            return
        }

        try {
            if (featureFlagProvider.isCrashReportingEnabled()) {

                val activity = screenProvider.currentActivityReference()?.get()
                touchTracker.flushTouches()

                var screenshot: String? = null
                if (activity != null) {
                    // Unlike the non-fatal path, the screenshot is taken on the calling thread,
                    // with no switch to the main thread.
                    screenshot = shakeScreenCapture.captureScreenshot(activity)
                }

                val shakeReport = buildReport(ReportType.FATAL, throwable, description)
                shakeReport.localVideo = ""
                shakeReport.localScreenshot = screenshot
                shakeReport.stackTrace = Log.getStackTraceString(throwable)

                // Fatal reports go to the file store, while non-fatal ones go to reportSender.
                crashProvider.saveReport(shakeReport)
                // Stores whether the recording service is running at this moment. The report
                // itself carries no video path.
                crashProvider.setSendVideo(screenRecordingManager.isScreenRecordingServiceRunning())
            }
        } catch (e: Exception) {
            Logger.debug("Failed to report fatal crash", e)
        }
    }

    fun reportNonFatalCrash(throwable: Throwable?, clusterId: String?) {
        if (throwable == null) {
            return
        }

        try {
            // The try here only covers the flag checks and the launch. Failures during the save
            // are caught inside the coroutine.
            if (!featureFlagProvider.isAnyReportFlowActive() && featureFlagProvider.isCrashReportingEnabled()) {
                saveNonFatalCrash(throwable, clusterId)
            }
        } catch (e: Exception) {
            Logger.debug("Failed to handle non fatal crash", e)
        }
    }
}
