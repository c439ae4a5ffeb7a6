/*
 * Starts and stops screen recording through a service. A request first opens the permission
 * activity, and its result comes back through startAutoRecording or startInAppRecording, which
 * launch the service with the matching video storage when consent was granted. Auto and in-app
 * recording share one service, so neither starts while it already runs. toggleRecording stops the
 * service and holds a callback until notifyRecordingStopped delivers the video path.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.Intent
import android.os.Build
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService
import com.syvinor.shake.ui.permissions.RequestPermissionActivity

class ScreenRecordingManager(
    private val context: Context,
    private val featureFlagProvider: FeatureFlagProvider,
    private val inAppRecordingStorage: VideoStorage,
    private val autoRecordingStorage: VideoStorage
) {

    companion object {
        /**
         * Passed to the permission activity to say which recording to start once consent is given.
         */
        const val PERMISSION_AUTO_RECORDING = 0
        const val PERMISSION_IN_APP_RECORDING = 1
    }

    /**
     * Only one callback waits at a time; a later toggle replaces an earlier one.
     */
    private var recordingCallback: RecordingCallback? = null

    private fun requestScreenRecordingPermission(permissionType: Int) {
        if (isScreenRecordingServiceRunning()) {
            return
        }

        try {
            val intent = RequestPermissionActivity.createScreenRecordingIntent(
                context,
                permissionType
            )
            // Needed because the context may not be an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (ex: Exception) {
            Logger.debug("Failed to request screen recording.", ex)
        }
    }

    private fun startScreenRecordingService(permission: ProjectionPermissionResult, recordingStorage: VideoStorage) {
        if (isScreenRecordingServiceRunning()) {
            return
        }

        try {
            val intent =
                Intent(context, ScreenRecordingService::class.java).apply {
                    putExtra("EXTRA_RESULT_CODE", permission.resultCode)
                    putExtra("EXTRA_DATA", permission.resultData)
                    // Tells the service which storage, auto or in-app, gets the video.
                    putExtra("EXTRA_DIRECTORY", recordingStorage)
                }

            // From Android O a service started from the background must be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (ex: Exception) {
            Logger.debug("Failed to start screen recording.", ex)
        }
    }

    fun requestAutoRecording() {
        // Auto recording needs both flags; in-app recording below needs only user feedback.
        if (featureFlagProvider.isAutoVideoRecording() && featureFlagProvider.isUserFeedbackEnabled()) {
            requestScreenRecordingPermission(PERMISSION_AUTO_RECORDING)
        }
    }

    fun requestInAppRecording() {
        if (!featureFlagProvider.isUserFeedbackEnabled()) {
            return
        }

        requestScreenRecordingPermission(PERMISSION_IN_APP_RECORDING)
    }

    fun startAutoRecording(permission: ProjectionPermissionResult) {
        // Recording starts only when the permission was granted.
        if (permission.isGranted()) {
            startScreenRecordingService(permission, autoRecordingStorage)
        }
    }

    fun startInAppRecording(permission: ProjectionPermissionResult) {
        if (permission.isGranted()) {
            startScreenRecordingService(permission, inAppRecordingStorage)
        }
    }

    fun clearInAppRecording() {
        inAppRecordingStorage.deleteAll()
    }

    /**
     * With no service running the callback gets null at once; otherwise it waits for
     * notifyRecordingStopped.
     */
    fun toggleRecording(callback: RecordingCallback?) {
        recordingCallback = callback
        if (isScreenRecordingServiceRunning()) {
            context.stopService(Intent(context, ScreenRecordingService::class.java))
        } else {
            notifyRecordingStopped(null)
        }
    }

    fun notifyRecordingStopped(path: String?) {
        recordingCallback?.onResult(path)
        // Cleared after one call, so a repeated notification reaches no one.
        recordingCallback = null
    }

    fun isScreenRecordingServiceRunning(): Boolean {
        // Asks the system rather than keeping a field here, so a service stopped elsewhere is seen
        // as stopped.
        return ActivityUtils.isServiceRunning(context, ScreenRecordingService::class.java)
    }
}
