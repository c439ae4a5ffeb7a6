/*
 * Handles activity lifecycle callbacks to decide when the SDK's invocation listeners run and which
 * bottom-sheet messages appear. On resume it records the current activity and waits for the
 * content view to be ready. It may then request storage permission and show the one-time intro
 * prompt. After that it stops the listeners while an SDK screen, a crash dialog or a permission
 * activity is in front, and otherwise resumes them or shows the ticket-sent message. On pause it
 * stops all listeners and clears the current activity, and the dialog references are kept so
 * onActivityDestroyed can close them.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import java.lang.ref.WeakReference

internal class ShakePromptController internal constructor(
    private val featureFlagProvider: FeatureFlagProvider,
    private val shakeInvocationData: ShakeInvocationData,
    private val invokeManager: ShakeLifecycleManager
) {
    /**
     * Replaced on each show and later closed by dismissAll or onActivityDestroyed.
     */
    private var ticketDialog: MessageBottomSheet? = null
    private var introDialog: MessageBottomSheet? = null
    /**
     * Assigned from outside and read only on resume, to keep listeners stopped while a crash
     * dialog is showing.
     */
    var pendingDialog: CrashReportHandler? = null

    fun showTicketSentDialog(context: Context) {
        val isConnected = NetworkUtils.isNetworkConnected(context)
        // Offline, the ticket is reported as saved rather than sent, using the same test as
        // NetworkUtils.isNetworkConnected.
        val title = if (!isConnected) {
            context.resources.getString(R.string.shake_sdk_dialog_ticket_saved_title)
        } else {
            context.resources.getString(R.string.shake_sdk_dialog_ticket_sent_title)
        }
        val message = if (!isConnected) {
            context.resources.getString(R.string.shake_sdk_dialog_ticket_saved_message)
        } else {
            context.resources.getString(R.string.shake_sdk_dialog_ticket_sent_message)
        }
        ticketDialog = MessageBottomSheet(title, message, showLogo = true)
        ticketDialog?.build(context)?.show()

        // After 2000 ms dismissAll closes the ticket dialog and resumes the listeners.
        Handler(Looper.getMainLooper())
            .postDelayed({ dismissAll() }, 2000)
    }

    private fun showIntroDialog(context: Context) {
        val introPatterns = StringBuilder()
        val shakePatterns: MutableList<String> = ArrayList()

        if (Shake.getReportConfiguration().isInvokeShakeOnShakeDeviceEvent) {
            shakePatterns.add(context.getString(R.string.shake_sdk_dialog_intro_shake_invocation))
        }

        if (Shake.getReportConfiguration().isShowFloatingReportButton) {
            shakePatterns.add(context.getString(R.string.shake_sdk_dialog_intro_button_invocation))
        }

        if (Shake.getReportConfiguration().isInvokeShakeOnScreenshot) {
            shakePatterns.add(context.getString(R.string.shake_sdk_dialog_intro_screenshot_invocation))
        }

        if (Shake.getReportConfiguration().isInvokeShakeOnRightEdgePan) {
            shakePatterns.add(context.getString(R.string.shake_sdk_dialog_intro_edge_invocation))
        }

        // Builds a spoken list: commas go between middle items and the shake_sdk_dialog_intro_or
        // string goes before the last, so A, B, C gives "A, B<or>C". A single pattern gets no
        // separator.
        for (i in shakePatterns.indices) {
            if (i > 0 && i != shakePatterns.size - 1) {
                introPatterns.append(", ")
            } else if (i > 0 && i == shakePatterns.size - 1) {
                introPatterns.append(context.getString(R.string.shake_sdk_dialog_intro_or))
            }
            introPatterns.append(shakePatterns[i])
        }

        val title = context.getString(R.string.shake_sdk_dialog_intro_title)
        val message =
            context.getString(R.string.shake_sdk_dialog_intro_message, introPatterns.toString())
        val buttonText = context.getString(R.string.shake_sdk_dialog_intro_button)

        introDialog = MessageBottomSheet(title, message, buttonText, showLogo = true)
        introDialog?.build(context)?.show()
    }

    /**
     * All four conditions must hold: feedback is enabled, SdkState.isIntroMessageShown() is true,
     * is_prompt_shown was never stored as true, and at least one invocation method is on.
     */
    private fun shouldShowPrompt(activity: Activity): Boolean {
        return featureFlagProvider.isUserFeedbackEnabled &&
                SdkState.isIntroMessageShown() &&
                !PreferenceStore.getBoolean(activity, "is_prompt_shown") &&
                (
                        Shake.getReportConfiguration().isInvokeShakeOnShakeDeviceEvent ||
                                Shake.getReportConfiguration().isShowFloatingReportButton ||
                                Shake.getReportConfiguration().isInvokeShakeOnScreenshot ||
                                Shake.getReportConfiguration().isInvokeShakeOnRightEdgePan
                        )
    }

    private fun requestStoragePermission(activity: Activity) {
        // Runs only below API 33, and only when PermissionUtils reports the permission as neither
        // answered nor requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.isPermissionRequestAnswered("android.permission.READ_EXTERNAL_STORAGE") &&
                !PermissionUtils.isPermissionRequested("android.permission.READ_EXTERNAL_STORAGE")
            ) {
                PermissionUtils.requestPermission(
                    activity,
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
            }
        }
    }

    /**
     * Only the ticket dialog is closed here, and the intro dialog is left open.
     */
    private fun dismissAll() {
        ticketDialog?.dismissAndClear()

        invokeManager.resumeAll()
    }

    /**
     * A showing dialog is dismissed only when the activity is not finishing. Otherwise its
     * reference is kept.
     */
    fun onActivityDestroyed(activity: Activity?) {
        // Dismiss ticket dialog
        if (ticketDialog?.isShowing == true && activity != null && !activity.isFinishing) {
            ticketDialog?.dismiss()
            ticketDialog = null
        }
        // Dismiss intro dialog
        if (introDialog?.isShowing == true && activity != null && !activity.isFinishing) {
            introDialog?.dismiss()
            introDialog = null
        }
    }

    fun onActivityPaused(activity: Activity) {
        // Only SDK activities mark the UI closed, but every pause stops the listeners and drops
        // the current activity.
        if (ActivityUtils.isShakeActivity(activity)) {
            SdkState.setUserInterfaceOpened(false)
        }

        invokeManager.stopAll()
        invokeManager.setCurrentActivity(null)
    }

    fun onActivityResumed(activity: Activity) {
        // This listener will be called every time we return to an activity
        // Used for resuming all stopped transports
        // We want to resume all listeners only if the Shake view is not on screen
        // onResume is called before the view is visible
        // To fix this issue we use the listener to check if
        // the view is attached and visible
        // If the current activity is Shake activity then we stop all transports
        // and call resume later when we close the activity

        invokeManager.setCurrentActivity(WeakReference(activity))

        // Before initialization only the activity reference is updated, and no listeners or
        // dialogs are touched.
        if (!featureFlagProvider.isSdkInitialized) {
            return
        }

        // Without a content view nothing else runs, and the listeners stay as they were.
        val view = activity.findViewById<View>(android.R.id.content) ?: return

        ViewUtils.setViewReadyListener(view, object : ViewUtils.ViewReadyListener {
            override fun onReady() {
                if (Shake.getReportConfiguration().isInvokeShakeOnScreenshot) {
                    requestStoragePermission(activity)
                }

                if (shouldShowPrompt(activity)) {
                    // The flag is stored before showing, so shouldShowPrompt blocks any later
                    // display even if this dialog is closed at once.
                    PreferenceStore.putBoolean(
                        activity,
                        "is_prompt_shown",
                        true
                    )

                    showIntroDialog(activity)
                }

                // Branch order matters: an SDK activity is checked first, then a crash dialog,
                // then a permission activity, and only the last branch can resume listeners.
                if (ActivityUtils.isShakeActivity(activity)) {
                    SdkState.setUserInterfaceOpened(true)

                    invokeManager.stopAll()
                } else if (pendingDialog?.isCrashDialogShowing() == true) {
                    SdkState.setUserInterfaceOpened(false)

                    invokeManager.stopAll()
                } else if (ActivityUtils.isRequestPermissionActivity(activity)) {
                    // Ignore activity for requesting permission
                    // Do not resume the listeners here

                    SdkState.setUserInterfaceOpened(false)

                    invokeManager.stopAll()
                } else {
                    SdkState.setUserInterfaceOpened(false)

                    // A pending ticket message takes priority and its flag is cleared so it shows
                    // once. The listeners are resumed later by dismissAll.
                    if (shakeInvocationData.isShowMessage) {
                        showTicketSentDialog(activity)
                        shakeInvocationData.isShowMessage = false
                    } else if (SdkState.isOneTimeRecording() || SdkState.isOneTimeScreenshot()) {
                        // During a one-time recording or screenshot, onBackground is called
                        // instead of resumeAll.
                        invokeManager.onBackground()
                    } else {
                        invokeManager.resumeAll()
                    }
                }
            }

            override fun onDetached() {}
        })
    }
}
