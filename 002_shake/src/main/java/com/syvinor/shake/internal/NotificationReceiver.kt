/*
 * Handles a reply typed into a chat notification. It reads the ticket id and reply text from the
 * broadcast, submits the message in the background, and posts a notification titled with the reply
 * string that times out after 3000 ms.
 */
package com.syvinor.shake.internal

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.syvinor.shake.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NotificationReceiver : BroadcastReceiver() {
    // Looked up per broadcast: a receiver made before Shake.start would otherwise keep null.
    private val repository get() = ComponentRegistry.getSubmitTicketMessage()
    /**
     * Launched work runs on the IO pool and is not awaited, so onReceive returns before the
     * message is submitted.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing ticket id, remote-input bundle or reply text ends the broadcast with nothing
        // submitted or shown.
        val ticketId = intent?.getStringExtra("ticket_id") ?: return
        val reply = RemoteInput.getResultsFromIntent(intent) ?: return
        val text = reply.getString("key_text_reply") ?: return
        // If no SubmitTicketMessage is registered, the reply is dropped, yet the notification
        // below is still posted.
        scope.launch { repository?.execute(SubmitTicketMessage.Params(ticketId, text)) }

        // The builder is null only when context is null, and then the post below is skipped.
        val builder = context?.let {
            NotificationCompat.Builder(it, it.getString(R.string.shake_sdk_chat_notifications_channel_id))
                .setSmallIcon(R.drawable.shake_sdk_ic_notification_chat_message)
                .setContentTitle(it.getString(R.string.shake_sdk_notification_reply_title))
                .setTimeoutAfter(3000)
        }
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (context != null && notificationManager != null) {
            val notificationChannelId = context.getString(R.string.shake_sdk_chat_notifications_channel_id)
            // The tag is the channel id and the id is ticketId.hashCode(), so a second reply to
            // the same ticket updates the same notification.
            notificationManager.notify(notificationChannelId, ticketId.hashCode(), builder?.build())
        }
    }
}
