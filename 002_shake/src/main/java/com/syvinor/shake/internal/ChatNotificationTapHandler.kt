/*
 * Handles a tapped chat notification by reading a ticket id and a recipient user id from the
 * Intent extras and opening that ticket through the ShakeController only when every gate passes.
 * The gates run in a fixed order: both extras are present, a registered current user exists and is
 * the recipient, user feedback is enabled, that ticket's chat is not already showing, and no
 * one-time recording or screenshot is active. Any failed gate logs a debug message and returns
 * without opening anything.
 */
package com.syvinor.shake.internal

import android.content.Intent

internal class ChatNotificationTapHandler(
    private val featureFlagProvider: FeatureFlagProvider,
    private val userRepository: UserRepository,
    private val shakeReportOpener: ShakeController,
) :
    ScopedTask<ChatNotificationTapHandler.Params, Unit>() {

    data class Params(val data: Intent?)

    override fun execute(job: Params) {
        onNotificationTap(job)
    }

    private fun onNotificationTap(params: Params?) {
        Logger.debug("Handling chat notification tap.")

        // A null Intent and a missing extra both fall through to the early return, so the ticket
        // is only opened when both ids are present.
        val ticketId = params?.data?.getStringExtra("ticket_id") ?: run {
            Logger.debug("Ticket ID not provided. Skipping notification tap.")
            return
        }
        val userId = params?.data?.getStringExtra("user_id") ?: run {
            Logger.debug("User ID not provided. Skipping notification tap.")
            return
        }

        val currentUser = userRepository.currentUser()
        // A null user and an empty user id are both treated as unregistered.
        if (currentUser?.userId.isNullOrEmpty()) {
            Logger.debug("User not registered. Skipping notification tap.")
            return
        }

        // The strings are compared exactly, so a notification for user "a1" is ignored while "a2"
        // is signed in.
        if (currentUser?.userId != userId) {
            Logger.debug("User is not recipient. Skipping chat notification.")
            return
        }

        if (!featureFlagProvider.isUserFeedbackEnabled()) {
            Logger.debug("User feedback disabled. Skipping notification tap.")
            return
        }

        // Compared against the ticket id so that tapping a notification for the chat already on
        // screen does not open it a second time.
        if (SdkState.getCurrentChatScreen() == ticketId) {
            Logger.debug("Chat screen is opened. Skipping notification tap.")
            return
        }

        // A one-time recording or screenshot in progress means a report flow is active, and opening
        // a ticket now would interrupt it.
        if (featureFlagProvider.isOneTimeRecordingActive() ||
            featureFlagProvider.isOneTimeScreenshotActive()
        ) {
            Logger.debug("Report in progress. Skipping notification tap.")
            return
        }

        shakeReportOpener.openTicket(ticketId)
    }

}
