/*
 * Cancels a ticket's active chat notifications on API 23 and later, where activeNotifications is
 * available. It matches notifications whose id equals the hashCode of the ticket id and whose tag
 * equals the chat channel id string.
 */
package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.syvinor.shake.R

internal class TicketNotificationCanceler(
    private val context: Context
) : SuspendUseCase<TicketNotificationCanceler.Params?, Unit>() {

    override suspend fun execute(params: Params?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val channelId = context.getString(R.string.shake_sdk_chat_notifications_channel_id)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager
                .activeNotifications
                .filter { it.id == (params?.ticketId?.hashCode() ?: 0) }
                .filter { it.tag == channelId }
                .forEach { notificationManager.cancel(channelId, it.id) }
        }
    }

    data class Params(val ticketId: String)
}
