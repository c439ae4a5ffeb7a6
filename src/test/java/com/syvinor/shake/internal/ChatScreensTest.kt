package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.EditText
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import com.syvinor.shake.ShakeScreen
import com.syvinor.shake.StandIn
import com.syvinor.shake.items
import com.syvinor.shake.openedScreen
import com.syvinor.shake.received
import com.syvinor.shake.startShake
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.waitFor
import com.syvinor.shake.withText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Issue 10: a new chat opens a ticket; a ticket's chat shows, sends and receives its messages. */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {

    @Test
    fun newChatOpensATicketWhoseChatShowsSendsAndReceivesMessages() {
        // A device always holds the battery state; reports read it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val app = startShake()
        // A host activity is running before Shake is asked to show a screen.
        Robolectric.buildActivity(Activity::class.java).setup()
        Shake.registerUser("jane")
        val userId = waitFor("registered user online") { received("sockets").firstOrNull() }.getString("app_user_id")

        // A first message in a new chat creates the ticket and opens its chat.
        Shake.show(ShakeScreen.CHAT)
        // openedScreen(app) is the last intent started from the app; here it becomes a real
        // ShakeActivity.
        val newChat = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        send(waitFor("new chat") { newChat.supportFragmentManager.findFragmentByTag("NewChatFragment")?.view }, "Please help")
        val ticketId = waitFor("ticket on the stand-in") {
            // Matched by user id, so a ticket from another user is never taken for this one.
            received("tickets").firstOrNull { it.getString("user_id") == userId }
        }.getString("id")
        val opened = waitFor("ticket chat opened") { newChat.supportFragmentManager.findFragmentByTag("ChatFragment") }
        assertEquals(ticketId, opened.arguments?.getString("ticketId"))
        newChat.closeShake()

        // The chat of a ticket shows the messages the stand-in holds for it.
        StandIn.post("control/tickets/$ticketId/reply", """{"message":"Which version?"}""")
        // The ticketId extra chooses which ticket's chat this activity opens.
        val intent = Intent(app, ShakeActivity::class.java).putExtra("shakeScreen", 3).putExtra("ticketId", ticketId)
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, intent).setup().get()
        val chat = waitFor("ticket chat") { shake.supportFragmentManager.findFragmentByTag("ChatFragment")?.view }
        // The agent's reply and the first message must both be shown.
        waitFor("the stored messages") { chat.withText("Which version?")?.let { chat.withText("Please help") } }

        // A message sent is shown and reaches the ticket on the stand-in.
        send(chat, "Version 2")
        waitFor("sent message shown") { chat.withText("Version 2") }
        waitFor("sent message on the stand-in") {
            received("tickets").single { it.getString("id") == ticketId }.getJSONArray("messages").items()
                .firstOrNull { it.getString("message") == "Version 2" && it.getString("user_id") == userId }
        }

        // An agent's reply appears while the chat is open.
        StandIn.post("control/tickets/$ticketId/reply", """{"message":"Fixed in 2.1"}""")
        waitFor("agent reply shown") { chat.withText("Fixed in 2.1") }
    }

    private fun send(screen: View, message: String) {
        screen.findViewById<EditText>(R.id.shake_sdk_send_message_input).setText(message)
        // Clicks in the first second after the last one are ignored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        screen.findViewById<View>(R.id.shake_sdk_send_message_button).performClick()
    }
}
