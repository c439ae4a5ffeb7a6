/*
 * Watches activity starts for a crash report saved on disk and, once the activity's content view
 * is ready, either sends that report at once or shows a bottom sheet whose two actions open the
 * report or send it. Before either path, a saved screen recording is finalized into the report's
 * recording file and its path is kept in pendingVideoPath, which both report actions consume and
 * reset. crashDialog doubles as the showing flag and is cleared by whichever action runs.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.view.View
import com.syvinor.shake.R

internal class CrashReportHandler(
    private val crashProvider: ReportFileStore,
    private val screenRecordingMerger: VideoMuxer,
    private val featureFlagProvider: FeatureFlags,
    private val invocationLifecycleObserver: ShakePromptController,
    private val shakeReportOpener: ShakeController,
    private val shakeReportSender: ReportEnricher
) : BaseActivityCallbacks() {

    /**
     * Non-null from showCrashDialog until openCrashReport or sendCrashReportWithVideo clears it;
     * isCrashDialogShowing reads only this reference.
     */
    private var crashDialog: MessageBottomSheet? = null
    /**
     * Finalized recording path, set only when the file exists after finalizing; null means no
     * video is attached, and it lets a later ready callback try finalizing again.
     */
    private var pendingVideoPath: String? = null

    private fun openCrashReport() {
        val shakeReport = crashProvider.loadReport() ?: return
        val screenshotPath = shakeReport.localScreenshot
        // The report's own media fields are emptied so the screenshot and video reach openReport
        // only as separate arguments, with null values turned into empty strings.
        shakeReport.localVideo = ""
        shakeReport.localScreenshot = ""
        shakeReportOpener.openReport(screenshotPath ?: "", pendingVideoPath ?: "", shakeReport)
        pendingVideoPath = null
        crashDialog = null
    }

    private fun sendCrashReportWithVideo() {
        val shakeReport = crashProvider.loadReport() ?: return
        // May be null when no recording was finalized, in which case the report is passed on
        // without a video.
        shakeReport.localVideo = pendingVideoPath
        shakeReportSender.attachToReport(shakeReport)
        pendingVideoPath = null
        crashDialog = null
    }

    private fun showCrashDialog(activity: Activity) {
        // Dismiss previous dialog before showing a new one
        crashDialog?.dismissAndClear()

        val title = activity.getString(R.string.shake_sdk_dialog_crash_title)
        val message = activity.getString(R.string.shake_sdk_dialog_crash_message)
        val button = activity.getString(R.string.shake_sdk_dialog_crash_button)

        crashDialog = MessageBottomSheet(
            title,
            message,
            button,
            {
                // Each action first consumes the saved report and then hands the same activity to
                // onActivityResumed.
                openCrashReport()
                invocationLifecycleObserver.onActivityResumed(activity)
            },
            {
                sendCrashReportWithVideo()
                invocationLifecycleObserver.onActivityResumed(activity)
            },
            R.drawable.shake_sdk_ic_crash_detected,
            true
        )

        // Build and show crash dialog
        val dialog = crashDialog?.build(activity)
        dialog?.show()
    }

    fun isCrashDialogShowing(): Boolean {
        return crashDialog != null
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        // Don't handle inside of Shake Activities
        if (!ActivityUtils.isNonSdkActivity(activity)) {
            return
        }

        // Check if a crash report is saved
        if (!crashProvider.hasReport()) {
            return
        }

        val contentView = activity.findViewById<View>(android.R.id.content) ?: return

        ViewUtils.setViewReadyListener(contentView, object : ViewUtils.ViewReadyListener {
            override fun onReady() {
                try {
                    // Finalize if recording is available
                    if (crashProvider.isSendVideo() && pendingVideoPath == null) {
                        val videoPath = crashProvider.getRecordingFile().absolutePath
                        screenRecordingMerger.finalizeRecording(videoPath)
                        pendingVideoPath = if (FileUtils.fileExists(videoPath)) videoPath else null
                    }

                    // Descriptive or Send crash report directly
                    if (featureFlagProvider.isCrashDescriptionRequested()) {
                        showCrashDialog(activity)
                    } else {
                        sendCrashReportWithVideo()
                    }
                } catch (ex: Exception) {
                    Logger.debug("Failed to handle saved crash.")
                }
            }

            override fun onDetached() {}
        })
    }

}
