/*
 * Opens the SDK's ShakeActivity on one of several screens after a common preparation sequence: run
 * the app registration use case, stop if shake-to-report is not allowed, stop lifecycle handling
 * and touch tracking (and usually recording), then write the video path, screenshot path and
 * report into the shared invocationData. openHome and openReport do this on the caller's thread.
 * openChat, openTicket and openNew run on an IO coroutine and switch to Main for cleanup and for
 * starting the activity. invocationData is always written before openShake, so the values are in
 * place when the activity starts.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.content.Context
import android.content.Intent
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.ui.ShakeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShakeController(
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val touchTracker: TouchEventHandler,
    private val screenRecordingManager: ScreenRecordingManager,
    private val invocationData: ShakeInvocationData,
    private val reportBuilder: ShakeReportGenerator,
    private val registerAppUseCase: AppInitializer,
    private val userRepository: UserRepository
) {
    /**
     * Work launched here runs on the IO dispatcher, and each UI step switches to Main explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * May stay null, in which case cleanup simply skips stopAll.
     */
    private var lifecycleManager: ShakeLifecycleManager? = null

    fun setLifecycleManager(manager: ShakeLifecycleManager?) {
        lifecycleManager = manager
    }

    /**
     * Marks the UI as opened before tracking stops. When stopRecording is true, this calls
     * toggleRecording(null). openNew passes false so recording is left as it is before its report
     * is built with the caller's includeVideo choice.
     */
    private fun cleanupWithoutSessionCheck(stopRecording: Boolean = true) {
        SdkState.setUserInterfaceOpened(true)

        lifecycleManager?.stopAll()
        touchTracker.stopTracking()

        if (stopRecording) {
            screenRecordingManager.toggleRecording(null)
        }
    }

    private fun openShake(shakeScreen: Int, ticketId: String = "") {
        Logger.debug("Opening Shake.")

        // Falls back to the application context when no activity is available
        val context: Context? = screenProvider.currentActivityReference()?.get()
            ?: SdkState.getApplication()

        // If neither an activity nor the application is available, nothing opens and no error is
        // raised.
        if (context != null) {
            Logger.debug("Context found.")
            val launcherIntent = Intent(context, ShakeActivity::class.java)
            launcherIntent.putExtra("shakeScreen", shakeScreen)
            launcherIntent.putExtra("ticketId", ticketId)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as the Application.
            if (context is Application) {
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The open listener fires only on a fresh opening, not on the return from a one-time
            // screenshot or recording.
            if (!featureFlagProvider.isOneTimeScreenshotActive && !featureFlagProvider.isOneTimeRecordingActive) {
                SdkState.getGlobalReportConfiguration()?.shakeOpenListener?.onShakeOpen()
            }
            // Both one-time flags are cleared only after the listener check has read them, so the
            // next opening counts as fresh.
            SdkState.setOneTimeScreenshot(false)
            SdkState.setOneTimeRecording(false)

            context.startActivity(launcherIntent)
        }
    }

    fun openHome() {
        registerAppUseCase.execute(null)
        // Registration runs even when reporting is disallowed; only the opening itself is gated.
        if (!featureFlagProvider.isShakeToReportAllowed()) return

        cleanupWithoutSessionCheck()

        // Clears data left over from an earlier report so the home screen starts without
        // attachments.
        invocationData.videoPath = null
        invocationData.screenshotPath = null
        invocationData.shakeReport = null

        openShake(0)
    }

    fun openChat() {
        scope.launch {
            // Unregistered users are sent to the home screen instead. openHome runs on Main and
            // repeats the whole gate itself.
            if (!userRepository.isUserRegistered()) {
                withContext(Dispatchers.Main) { openHome() }
                return@launch
            }
            registerAppUseCase.execute(null)
            if (!featureFlagProvider.isShakeToReportAllowed()) return@launch
            withContext(Dispatchers.Main) { cleanupWithoutSessionCheck() }

            val includeScreenshot = featureFlagProvider.isScreenshotOptionEnabled()
            // The report is built on the IO thread only after cleanup has finished, because
            // withContext suspends until the Main block returns.
            val shakeReportData = reportBuilder.buildReport(includeScreenshot, true, true)
            invocationData.videoPath = shakeReportData.videoPath
            invocationData.screenshotPath = shakeReportData.screenshotPath
            invocationData.shakeReport = shakeReportData.shakeReport

            withContext(Dispatchers.Main) { openShake(99) }
        }
    }

    fun openTicket(ticketId: String) {
        scope.launch {
            if (!userRepository.isUserRegistered()) {
                withContext(Dispatchers.Main) { openHome() }
                return@launch
            }
            registerAppUseCase.execute(null)
            if (!featureFlagProvider.isShakeToReportAllowed()) return@launch
            withContext(Dispatchers.Main) { cleanupWithoutSessionCheck() }

            invocationData.videoPath = null
            invocationData.screenshotPath = null
            invocationData.shakeReport = null

            withContext(Dispatchers.Main) { openShake(3, ticketId) }
        }
    }

    /**
     * Runs synchronously with data the caller has already prepared, so no report is built here.
     */
    fun openReport(screenshot: String, video: String, report: ShakeReport) {
        registerAppUseCase.execute(null)
        if (!featureFlagProvider.isShakeToReportAllowed()) return
        cleanupWithoutSessionCheck()
        invocationData.videoPath = video
        invocationData.screenshotPath = screenshot
        invocationData.shakeReport = report
        openShake(1)
    }

    fun openNew(includeMetadata: Boolean, includeScreenshot: Boolean, includeVideo: Boolean) {
        scope.launch {
            registerAppUseCase.execute(null)
            if (!featureFlagProvider.isShakeToReportAllowed()) return@launch
            withContext(Dispatchers.Main) { cleanupWithoutSessionCheck(false) }

            // The three flags go straight to buildReport, and its three results replace whatever
            // invocationData held.
            val shakeReportData = reportBuilder.buildReport(includeMetadata, includeScreenshot, includeVideo)
            invocationData.videoPath = shakeReportData.videoPath
            invocationData.screenshotPath = shakeReportData.screenshotPath
            invocationData.shakeReport = shakeReportData.shakeReport

            withContext(Dispatchers.Main) { openShake(1) }
        }
    }
}
