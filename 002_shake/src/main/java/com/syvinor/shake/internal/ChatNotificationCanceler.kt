/*
 * Cancels the active notifications tagged with the chat channel id string, run as a ScopedTask
 * that takes and returns nothing.
 */
package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.syvinor.shake.R

internal class ChatNotificationCanceler(private val context: Context) : ScopedTask<Unit, Unit>() {

    public override fun execute(input: Unit) {
        // activeNotifications is only available from API 23, so older devices cancel nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val chatChannelId =
            context.getString(R.string.shake_sdk_chat_notifications_channel_id)
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Each match is canceled by the channel id tag plus its own id, because both are needed to
        // cancel it.
        manager.activeNotifications
            .filter { notification -> notification.tag == chatChannelId }
            .forEach { notification ->
                manager.cancel(chatChannelId, notification.id)
            }
    }
}
