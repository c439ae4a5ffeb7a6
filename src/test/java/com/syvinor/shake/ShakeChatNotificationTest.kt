/*
 * Builds a real ticket for a registered user, has an agent reply through StandIn, then plays the
 * host's push service by calling Shake.showChatNotification. The notification found in the shadow
 * NotificationManager is then used twice. Its single action's intent carries a typed reply
 * straight to NotificationReceiver. Its content intent starts ChatLauncherActivity, which must
 * open the chat screen for that ticket and finish.
 */
package com.syvinor.shake

import android.app.Activity
import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.RemoteInput
import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.internal.NotificationReceiver
import com.syvinor.shake.ui.ChatLauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 15: a chat message pushed to the host is shown as a notification; a direct reply reaches the
 * ticket on the backend, and a tap opens the ticket's chat.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeChatNotificationTest {

    @Test
    fun notificationIsShownAnsweredInPlaceAndOpensTheChat() {
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()
        Shake.registerUser("jane")
        // The first socket StandIn sees carries the registered user's id, which the ticket and the
        // reply are matched on.
        val userId = waitFor("registered user online") { received("sockets").firstOrNull() }.getString("app_user_id")
        Shake.silentReport("Where is my order?", null, ShakeReportConfiguration())
        val ticketId = waitFor("ticket") { received("tickets").firstOrNull { it.getString("user_id") == userId } }.getString("id")
        StandIn.post("control/tickets/$ticketId/reply", """{"message":"It ships today"}""")

        // The host's push service hands the message on.
        Shake.showChatNotification(ChatNotification(ticketId, userId, "Where is my order?", "It ships today"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = waitFor("chat notification") { notifications.allNotifications.firstOrNull() }

        // The intent saved behind the single action; RemoteInput adds the typed text to it under
        // key_text_reply.
        val reply = shadowOf(notification.actions.single().actionIntent).savedIntent
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("key_text_reply").build()), reply,
            Bundle().apply { putCharSequence("key_text_reply", "Thanks!") })
        // The receiver is called directly with that intent, and the reply must then show on the
        // ticket under the same user id.
        NotificationReceiver().onReceive(app, reply)
        waitFor("reply on the ticket") {
            received("tickets").single { it.getString("id") == ticketId }.getJSONArray("messages").items()
                .firstOrNull { it.getString("message") == "Thanks!" && it.getString("user_id") == userId }
        }

        // create() is enough here: the next line expects the launcher to be finishing right after
        // it.
        val launcher = Robolectric.buildActivity(ChatLauncherActivity::class.java, shadowOf(notification.contentIntent).savedIntent).create()
        assertTrue(launcher.get().isFinishing)
        val chat = openedScreen(app)
        assertEquals(3, chat.getIntExtra("shakeScreen", -1))
        assertEquals(ticketId, chat.getStringExtra("ticketId"))
    }
}
