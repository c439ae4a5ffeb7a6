/*
 * Exercises the chat data layer of a UserChatGraph against the StandIn backend. Each test starts a
 * chat for the user registered when the class is built, and may have an agent reply through
 * StandIn's control route. It then checks what the ticket fetch, the chat socket, message submit
 * and the read receipt leave in the local database and on the backend. Fetches and socket events
 * run asynchronously, so each test waits with eventually on a visible result before asserting.
 * tearDown closes the graph and clears the process-wide unread listener, so no test sees another's
 * listener.
 */
package com.syvinor.shake.internal

import android.app.NotificationManager
import com.syvinor.shake.StandIn
import com.syvinor.shake.chat.UnreadChatMessagesListener
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Tickets and chat messages between the registered user's app and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ChatDataTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own graph, and tearDown
     * closes it.
     */
    private val g = UserChatGraph()

    // Registered through the repository alone, so no chat socket runs a fetch of its own.
    private val userId = runBlocking {
        // The user is created, then registered, then read back from the database; the two !! make
        // construction fail if no user or no id was stored.
        g.users.createUser("jane")
        g.users.registerUser()
        g.db.getUser()!!.userId!!
    }

    @After
    fun tearDown() {
        g.close()
        // SdkState outlives the test, so a listener left set here would keep adding to an old
        // test's counts list.
        SdkState.setUnreadChatMessagesListener(null)
    }

    /**
     * The message is spliced into the JSON as it is, so it must hold no quote or backslash.
     */
    private fun agentReply(ticketId: String, message: String) =
        StandIn.post("control/tickets/$ticketId/reply", """{"message":"$message"}""")

    @Test
    fun fetchedTicketsAndMessagesLandInTheDatabaseWithTheirReadState() {
        val ticketId = g.startChat(userId, "My app crashes")
        agentReply(ticketId, "Which version?")

        // The fetch runs without blocking; the stored fetch time awaited below is the signal that
        // its results were written.
        g.fetchTickets.execute(null)

        eventually("fetch time") { g.locator.ticketsFetchTimeStore.getTicketsFetchTime() }
        val messages = g.db.getChatMessagesForTicket(ticketId)
        // Messages come back in chat order: the user's own first message counts as read (1) and
        // the agent's reply as unread (0).
        assertEquals(listOf("My app crashes" to 1, "Which version?" to 0), messages.map { it.body to it.read })
        assertEquals("My app crashes", g.db.getTicket(ticketId)!!.title)
        // Compared as a set, so the order and any repeated participants of one role do not matter.
        assertEquals(setOf("MOBILE_SDK", "AGENT"), g.db.getChatParticipants().map { it.role }.toSet())
    }

    @Test
    fun agentReplyReachesTheAppOverTheSocketTellsTheUnreadCountAndNotifies() {
        // Every reported count is appended, so the last entry is the current unread count.
        val counts = mutableListOf<Int>()
        SdkState.setUnreadChatMessagesListener(object : UnreadChatMessagesListener {
            override fun onUnreadMessagesCountChanged(count: Int) {
                counts.add(count)
            }
        })
        // The observer is started before any reply arrives, so the change to 1 reaches the
        // listener set above.
        UnreadChatMessagesObserver(g.tickets).observeUnreadCount(null)
        g.connectChat(null)
        // takeIf turns false into null, so eventually keeps polling until the socket reports
        // connected.
        eventually("chat socket") { g.isSocketConnected(userId).takeIf { it } }
        val ticketId = g.startChat(userId, "Hi")
        // Waiting until the ticket is stored makes sure the reply below is for a ticket the app
        // already knows.
        eventually("ticket fetched on the socket event") { g.db.getTicket(ticketId) }

        agentReply(ticketId, "Hello from support")

        // Earlier counts such as 0 are skipped; the wait ends only once the latest count is
        // exactly 1.
        eventually("unread count 1") { counts.lastOrNull()?.takeIf { it == 1 } }
        val notifications = g.app.getSystemService(NotificationManager::class.java)
        // singleOrNull stays null while there are zero notifications or more than one, so the wait
        // needs exactly one.
        eventually("chat notification") { shadowOf(notifications).allNotifications.singleOrNull() }
    }

    @Test
    fun replyFromTheAppReachesTheBackendAndReplacesThePendingMessageOrStaysMarkedFailed() {
        val ticketId = g.startChat(userId, "Hi")
        // Fetching first puts the ticket in the local database before a reply is submitted to it.
        g.fetchTickets.execute(null)
        eventually("fetch time") { g.locator.ticketsFetchTimeStore.getTicketsFetchTime() }
        val submit = SubmitTicketMessage(g.tickets, g.users)

        // The text carries blanks on both sides; the backend is expected to receive it trimmed.
        runBlocking { submit.execute(SubmitTicketMessage.Params(ticketId, "  Thanks  ")) }

        val sent = g.backendTicket(ticketId)!!.getJSONArray("messages").objects().last()
        assertEquals("Thanks", sent.getString("message"))
        assertEquals(userId, sent.getString("user_id"))
        val local = g.db.getChatMessagesForTicket(ticketId).filter { it.body == "Thanks" }
        // Exactly one local message has this body, and it carries the backend's id with synced =
        // 1, so no pending copy is left beside it.
        assertEquals(listOf(sent.getString("id") to 1), local.map { it.id to it.synced })

        // A ticket the backend doesn't know refuses the reply; the message stays, flagged failed.
        g.db.insertTickets(listOf(DbTicket(id = "gone", type = "manual")))
        // "gone" exists only in the local database, so the backend refuses this reply.
        runBlocking { submit.execute(SubmitTicketMessage.Params("gone", "Lost")) }

        // single() fails if the refused message was dropped or stored twice.
        val failed: DbChatMessage = g.db.getChatMessagesForTicket("gone").single()
        assertEquals("Lost" to 1, failed.body to failed.failed)
    }

    @Test
    fun readReceiptReachesTheBackendOrLeavesTheTicketToSyncLater() {
        val ticketId = g.startChat(userId, "Hi")
        agentReply(ticketId, "Any news?")
        g.fetchTickets.execute(null)
        eventually("fetch time") { g.locator.ticketsFetchTimeStore.getTicketsFetchTime() }
        // Here it serves as the read receipt for the ticket's messages.
        val markRead = AssignTicketUseCase(g.tickets, g.users)

        runBlocking { markRead.execute(AssignTicketUseCase.Params(ticketId)) }

        val backend = g.backendTicket(ticketId)!!.getJSONArray("messages").objects()
        // Every message on the backend ticket, the agent's reply included, is marked read.
        assertTrue(backend.all { it.getBoolean("is_read") })
        assertTrue(g.db.getChatMessagesForTicket(ticketId).all { it.read == 1 })
        assertEquals(1, g.db.getTicket(ticketId)!!.syncedRead)

        // The backend refuses the receipt for a ticket it doesn't know: it waits among the unsynced.
        g.db.insertTickets(listOf(DbTicket(id = "gone", type = "manual", syncedRead = 1)))
        // An unread message gives the receipt something to report; the ticket starts marked as
        // synced, so the assertion below shows that the refused receipt changed that.
        g.db.insertChatMessages(listOf(DbChatMessage(id = "m-1", body = "Hi", ticketId = "gone", read = 0)))
        runBlocking { markRead.execute(AssignTicketUseCase.Params("gone")) }

        // Only "gone" is listed: the first ticket, whose receipt was accepted, is absent.
        assertEquals(listOf("gone"), g.db.getUnsyncedTickets().map { it.id })
    }
}
