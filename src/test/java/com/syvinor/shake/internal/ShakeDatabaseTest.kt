/*
 * Runs ShakeDatabase against Robolectric's SQLite. It covers the single user row, ticket order and
 * sync flags, chat messages and participants that replace rows with the same id, activity history
 * stored as typed JSON and trimmed by count and by size, the retry of a failed upgrade from
 * version 11, and the Flow observers. Each test gets a fresh ShakeDatabase from open, which close
 * shuts afterwards. The helpers below format every time through DateUtils, so rows are stored with
 * the same timestamp strings the rest of the SDK writes.
 */
package com.syvinor.shake.internal

import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShakeDatabaseTest {

    private lateinit var db: ShakeDatabase

    @Before
    fun open() {
        db = ShakeDatabase(RuntimeEnvironment.getApplication(), DbObservables())
    }

    @After
    fun close() {
        db.close()
    }

    /**
     * Formats the milliseconds as the timestamp string the database stores and sorts by.
     */
    private fun stamp(millis: Long) = DateUtils.formatTimestamp(millis)

    /**
     * syncedRead 1 marks a ticket as synced and 0 as unsynced; the default is synced.
     */
    private fun ticket(id: String, lastActivity: Long, syncedRead: Int = 1) =
        DbTicket(id = id, title = "T $id", type = "feedback", lastActivity = stamp(lastActivity), syncedRead = syncedRead)

    private fun message(id: String, ticketId: String, at: Long, read: Int = 0) =
        DbChatMessage(id = id, body = "b $id", read = read, ticketId = ticketId, timestamp = stamp(at), senderId = "u1")

    @Test
    fun userKeepsMetadataAndSyncedFlagAndStaysSingle() {
        assertNull(db.getUser())
        // Metadata holding quotes and an empty value must round-trip unchanged.
        db.insertUser(DbUser(endUserId = "jane", metadata = mapOf("plan" to "pro \"beta\"", "k" to ""), isSynced = true))
        // Inserting the stored user again with a userId replaces the row instead of adding a
        // second one.
        db.insertUser(db.getUser()!!.apply { userId = "srv-1" })

        val user = db.getUser()!!
        assertEquals("srv-1", user.userId)
        assertEquals("jane", user.endUserId)
        assertEquals(mapOf("plan" to "pro \"beta\"", "k" to ""), user.metadata)
        assertTrue(user.isSynced)

        // Both a false synced flag and empty metadata must be saved, not ignored.
        db.insertUser(user.apply { isSynced = false; metadata = emptyMap() })
        assertEquals(false, db.getUser()!!.isSynced)
        assertEquals(emptyMap<String, String>(), db.getUser()!!.metadata)

        db.deleteUser()
        assertNull(db.getUser())
    }

    @Test
    fun ticketsOrderBySyncStateAndDelete() {
        db.insertTickets(listOf(ticket("a", 1_000), ticket("b", 3_000, syncedRead = 0), ticket("c", 2_000)))
        // Tickets are listed newest lastActivity first: b at 3000, c at 2000, a at 1000. Only b
        // has syncedRead 0.
        assertEquals(listOf("b", "c", "a"), db.getTickets().map { it.id })
        assertEquals(listOf("b"), db.getUnsyncedTickets().map { it.id })

        db.updateSyncedState("b", true)
        db.updateSyncedState("a", false)
        assertEquals(listOf("a"), db.getUnsyncedTickets().map { it.id })

        // Moving a's lastActivity to 9000 puts it first.
        db.updateTicketLastActivity("a", stamp(9_000))
        assertEquals(listOf("a", "b", "c"), db.getTickets().map { it.id })
        assertEquals(stamp(9_000), db.getTicket("a")!!.lastActivity)

        // Deleting an empty id list does nothing and must not throw.
        db.deleteTickets(emptyList())
        db.deleteTickets(listOf("a", "c"))
        assertEquals(listOf("b"), db.getTickets().map { it.id })
        assertNull(db.getTicket("a"))
    }

    @Test
    fun chatMessagesReadStateReplacementAndParticipants() {
        db.insertChatMessages(listOf(message("m2", "t1", 2_000), message("m1", "t1", 1_000), message("x", "t2", 500)))
        // Messages come back in ascending timestamp order within a ticket, and across tickets for
        // getAllChatMessages: x at 500, m1 at 1000, m2 at 2000.
        assertEquals(listOf("m1", "m2"), db.getChatMessagesForTicket("t1").map { it.id })
        assertEquals(listOf("x", "m1", "m2"), db.getAllChatMessages().map { it.id })

        // Only messages of t1 are marked as read; x in t2 stays unread.
        db.markChatMessagesAsRead("t1")
        assertEquals(listOf(1, 1), db.getChatMessagesForTicket("t1").map { it.read })
        assertEquals(0, db.getChatMessage("x")!!.read)

        // A sent message is replaced by the server's copy under the server's id.
        db.updateChatMessage("m2", message("srv-2", "t1", 2_000, read = 1).apply { synced = 1 })
        // The row under the old id is gone.
        assertNull(db.getChatMessage("m2"))
        assertEquals(1, db.getChatMessage("srv-2")!!.synced)

        // Inserting a message whose id already exists replaces it, so t1 still has two messages.
        db.insertChatMessage(db.getChatMessage("m1")!!.apply { failed = 1 })
        assertEquals(1, db.getChatMessage("m1")!!.failed)
        assertEquals(2, db.getChatMessagesForTicket("t1").size)

        db.insertChatParticipants(listOf(DbChatParticipant("p1", "Agent", "AGENT"), DbChatParticipant("p2", "Me", "MOBILE_SDK")))
        // p1 is replaced by id with its new name, and p2 is left as it was.
        db.insertChatParticipants(listOf(DbChatParticipant("p1", "Agent Smith", "AGENT")))
        assertEquals(
            mapOf("p1" to "Agent Smith", "p2" to "Me"),
            db.getChatParticipants().associate { it.id to it.name },
        )
        db.deleteAllChatParticipants()
        db.deleteAllChatMessages()
        assertTrue(db.getChatParticipants().isEmpty() && db.getAllChatMessages().isEmpty())
    }

    @Test
    fun historyStoresEventsAsTypedJsonAndTrims() {
        val gson = Gson()
        db.insertActivityEvent(CustomLogEvent().apply { level = "INFO"; message = "hello"; timestamp = stamp(1) })
        db.insertActivityEvent(TouchEvent().apply { className = "Button"; property = "send"; timestamp = stamp(2) })
        // A log event with no timestamp is not stored: only two rows come back.
        db.insertActivityEvent(CustomLogEvent().apply { message = "no time" })

        val rows = db.getActivityHistory()
        // Each row holds a type tag, "LOG" or "TOUCH", and the event as JSON that Gson reads back
        // into its own class.
        assertEquals(listOf("LOG", "TOUCH"), rows.map { it.type })
        assertEquals("hello", gson.fromJson(rows[0].data, CustomLogEvent::class.java).message)
        assertEquals("send", gson.fromJson(rows[1].data, TouchEvent::class.java).property)
        assertEquals(stamp(2), rows[1].timestamp)

        db.clearActivityHistory()
        // Count cap: only the newest 1000 events stay.
        for (i in 0 until 1001) {
            db.insertActivityEvent(CustomLogEvent().apply { message = "m$i"; timestamp = stamp(10_000L + i) })
        }
        val kept = db.getActivityHistory().map { it.timestamp }
        assertEquals(1000, kept.size)
        // 1001 events go in and the one at 10 000, the oldest, is the one trimmed.
        assertTrue(stamp(10_000) !in kept)

        db.clearActivityHistory()
        // Size cap: oldest events go until the stored data is at most 4 MB.
        val big = "x".repeat(1_000_000)
        for (i in 0 until 5) {
            db.insertActivityEvent(CustomLogEvent().apply { message = big; timestamp = stamp(20_000L + i) })
        }
        // Five events of about 1 MB each go beyond the cap, so only the one at 20 000 is dropped
        // and four remain.
        assertEquals((1 until 5).map { stamp(20_000L + it) }, db.getActivityHistory().map { it.timestamp })
    }

    @Test
    fun failedUpgradeIsTriedAgainAndAVersion11DatabaseGetsTheActivityHistory() {
        db.close()
        // The database is deleted and rebuilt as a version 11 file that lacks touch_events.
        val app = RuntimeEnvironment.getApplication()
        app.deleteDatabase("shake")
        val tables = listOf("network_requests", "view_controller_history_events", "system_events", "log_events",
            "console_log_events", "notification_events", "tickets", "users", "branding")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("shake"), null).use { old ->
            tables.forEach { old.execSQL("CREATE TABLE $it (id INTEGER PRIMARY KEY)") }
            old.version = 11
        }
        // Without touch_events the upgrade fails and the database stays at version 11.
        db = ShakeDatabase(app, DbObservables())
        // This event is written while the upgrade has failed, and it is not in the history read
        // back after the successful upgrade.
        db.insertActivityEvent(CustomLogEvent().apply { message = "lost"; timestamp = stamp(1) })
        db.close()
        // Flags 0 open the file read-write, so the missing table can be added by hand.
        SQLiteDatabase.openDatabase(app.getDatabasePath("shake").path, null, 0).use { old ->
            assertEquals(11, old.version)
            old.execSQL("CREATE TABLE touch_events (id INTEGER PRIMARY KEY)")
        }

        // Reopening runs the upgrade again, and this time it succeeds.
        db = ShakeDatabase(app, DbObservables())
        db.insertActivityEvent(CustomLogEvent().apply { message = "kept"; timestamp = stamp(2) })
        db.insertChatMessage(message("m1", "t1", 1_000, read = 1))
        assertEquals(listOf(stamp(2)), db.getActivityHistory().map { it.timestamp })
        // The upgraded schema stores a chat message's read flag.
        assertEquals(listOf(1), db.getChatMessagesForTicket("t1").map { it.read })
    }

    @Test
    fun observersEmitCurrentRowsThenEachChange() = runBlocking {
        // Each flow is collected before any change, so its first value shows the rows as they are
        // now.
        val tickets = record(db.observeTickets())
        val messages = record(db.observeChatMessagesForTicket("t1"))
        val participants = record(db.observeChatParticipants())
        val user = record(db.observeUser())
        // The first emissions are empty lists and a null user.
        assertTrue(tickets.next().isEmpty() && messages.next().isEmpty() && participants.next().isEmpty())
        assertNull(user.next())

        db.insertTickets(listOf(ticket("a", 1_000)))
        assertEquals(listOf("a"), tickets.next().map { it.id })
        db.deleteAllTickets()
        assertTrue(tickets.next().isEmpty())

        db.insertChatMessage(message("m1", "t1", 1_000))
        assertEquals(listOf(0), messages.next().map { it.read })
        db.markChatMessagesAsRead("t1")
        assertEquals(listOf(1), messages.next().map { it.read })

        db.insertChatParticipants(listOf(DbChatParticipant("p1", "Agent", "AGENT")))
        assertEquals(listOf("p1"), participants.next().map { it.id })

        db.insertUser(DbUser(endUserId = "jane"))
        assertEquals("jane", user.next()?.endUserId)
        // Cancels the collectors, which never finish on their own, so runBlocking can return.
        coroutineContext.cancelChildren()
    }

    /**
     * Collects on Dispatchers.IO into an unlimited channel, so sending never suspends the
     * collector and no value is lost.
     */
    private fun <T> CoroutineScope.record(flow: Flow<T>): Channel<T> {
        val channel = Channel<T>(Channel.UNLIMITED)
        launch(Dispatchers.IO) { flow.collect { channel.send(it) } }
        return channel
    }

    /**
     * Waits at most 5 s for each emission and fails with a timeout if none comes.
     */
    private suspend fun <T> Channel<T>.next(): T = withTimeout(5_000) { receive() }
}
