/*
 * Shows an incoming chat message as a system notification, but only after checking that a
 * registered user exists, that the message is addressed to that user and that the user is not
 * already viewing that chat. showChatNotification launches execute on an IO coroutine, which
 * creates the channel on API 26+ and then switches to the main dispatcher to build and post the
 * notification. The chat id's hash is used as the notification id, so findMessagingStyle can find
 * the notification already posted for that chat and append the new message to its conversation.
 * Each notification opens ChatLauncherActivity when tapped and, on API 24+, offers a direct reply
 * that broadcasts to NotificationReceiver.
 */
package com.syvinor.shake.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.syvinor.shake.R
import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.ui.ChatLauncherActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatNotificationHandler(
    private val context: Context,
    private val userRepository: UserRepository,
) : SuspendUseCase<ChatNotificationHandler.Params?, Unit>() {

    private val channelId = context.getString(R.string.shake_sdk_chat_notifications_channel_id)
    private val channelName = context.getString(R.string.shake_sdk_chat_notifications_channel_name)
    /**
     * An IO scope owned by this handler; showChatNotification returns at once while execute runs
     * on it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun showChatNotification(params: Params?) {
        scope.launch {
            execute(params)
        }
    }

    override suspend fun execute(params: Params?) {
        Logger.debug("Showing chat notification.")

        // Prerequisite checks
        val chatNotification = params?.chatNotification
        // A null user and an empty user id both count as unregistered.
        val registeredUserId = userRepository.currentUser()?.userId

        if (registeredUserId.isNullOrEmpty()) {
            Logger.debug("User is not registered. Skipping chat notification.")
            return
        }

        // Null params, or a message for another user id, is dropped, so only messages for the
        // signed-in user are shown.
        if (chatNotification == null || chatNotification.userId != registeredUserId) {
            Logger.debug("User is not recipient. Skipping chat notification.")
            return
        }

        // Compared by chat id, so a message for a different chat still shows while another chat
        // screen is open.
        if (SdkState.getCurrentChatScreen() == chatNotification.id) {
            Logger.debug("Chat screen is opened. Skipping chat notification.")
            return
        }

        // Create and show notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every message; NotificationManager accepts creating a channel again
            // with the same id.
            createNotificationChannel()
        }

        // Show notification on main thread
        withContext(Dispatchers.Main) {
            showNotification(chatNotification)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // Importance applicable to all the notifications in this Channel.
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.setShowBadge(false)
        // The setter overrides the constructor value before registration, so the channel is
        // registered with IMPORTANCE_HIGH.
        channel.importance = NotificationManager.IMPORTANCE_HIGH

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun findMessagingStyle(context: Context, notificationId: String): NotificationCompat.MessagingStyle? {
        // getActiveNotifications needs API 23, so older devices always start a new conversation
        // style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null
        }

        // Matches on the numeric id alone, the same chat id hash passed to notify, and ignores the
        // tag; for a chat id "42" both use 52*31+50 = 1662.
        val activeNotification = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .activeNotifications.firstOrNull { it.id == notificationId.hashCode() }
            ?.notification

        return if (activeNotification == null) {
            null
        } else {
            NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(activeNotification)
        }
    }

    private fun showNotification(chatNotification: ChatNotification) {
        val notification = buildNotification(chatNotification)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the same tag and id, a later message for this chat replaces the posted notification
        // instead of adding a second one.
        notificationManager.notify(context.getString(R.string.shake_sdk_chat_notifications_channel_id), chatNotification.id.hashCode(), notification)

    }

    private fun buildNotification(chatNotification: ChatNotification): Notification {
        // Intent when notification is clicked
        val intent = Intent(context, ChatLauncherActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        intent.putExtra("ticket_id", chatNotification.id)
        intent.putExtra("user_id", chatNotification.userId)
        intent.putExtra("message", chatNotification.message)
        intent.putExtra("ticket_title", chatNotification.title)
        // A random action makes each Intent distinct under Intent.filterEquals, so the system does
        // not hand back an earlier PendingIntent whose extras belong to another message.
        intent.action = Math.random().toString()

        // FLAG_IMMUTABLE exists only from API 23.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                chatNotification.id.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(context, chatNotification.id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // Reply intent
        val replyIntent = Intent(context, NotificationReceiver::class.java)
        replyIntent.putExtra("ticket_id", chatNotification.id)
        // The receiver reads the typed reply from the RemoteInput results under this key.
        val remoteInput = RemoteInput.Builder("key_text_reply").run {
            build()
        }

        // API 31 requires an explicit mutability flag; it must be mutable so the system can add
        // the reply text to the broadcast.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // The request code is the chat id's hash, so each chat keeps its own reply PendingIntent
        // and its own ticket_id.
        val replyPendingIntent = PendingIntent.getBroadcast(context, chatNotification.id.hashCode(), replyIntent, flag)

        val action: NotificationCompat.Action =
            NotificationCompat.Action.Builder(R.drawable.shake_sdk_ic_invoke_report_icon, context.getString(R.string.shake_sdk_direct_reply_label), replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build()

        // App-provided resource ids override the default icon and sender name; when the lookup
        // returns null, the built-in resources are used.
        val icon = ConfigProvider.getInt(context, "com.syvinor.chat_notification_icon") ?: R.drawable.shake_sdk_ic_notification_chat_message
        val titleRes = ConfigProvider.getInt(context, "com.syvinor.chat_notification_title") ?: R.string.shake_sdk_notification_sender_name
        val person =
            Person.Builder()
                .setKey("operatorId")
                .setName(context.getString(titleRes))
                .build()
        // The elvis operator binds before the chained calls, so the conversation title and group
        // flag are set only on a newly created style, and a reused style keeps its earlier
        // settings.
        val messagingStyle =
            findMessagingStyle(context, chatNotification.id) ?: NotificationCompat.MessagingStyle(person)
                .setConversationTitle(chatNotification.title)
                .setGroupConversation(true)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(pendingIntent)
            .setSmallIcon(icon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(
                messagingStyle.addMessage(
                    chatNotification.message,
                    System.currentTimeMillis(),
                    person,
                )
            )

        // Reply actions with RemoteInput are added only on API 24+; older devices get a tap-only
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.addAction(action)
        }

        return notificationBuilder.build()
    }

    data class Params(val chatNotification: ChatNotification)
}
