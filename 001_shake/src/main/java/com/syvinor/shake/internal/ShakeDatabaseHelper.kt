/*
 * Stores a support/chat client's local data in one SQLite file: tickets, chat messages and
 * participants, a single user row, activity-history events, queued sessions and aggregated
 * network-request statistics. onCreate builds the version-15 schema directly, while onUpgrade
 * walks a chain of migration steps from older versions. Reads turn cursor rows into the Db model
 * objects, and writes build ContentValues or bound SQL; failures are logged and swallowed, so
 * callers get an empty list, null or no change rather than an exception. The observe methods
 * re-query each time their dbObservables signal emits, and the ticket, chat and user writers push
 * that signal through FlowNotifier after writing, so observers only refresh when a writer
 * notifies.
 */
package com.syvinor.shake.internal

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbSession
import com.syvinor.shake.internal.data.db.models.DbSessionNetworkRequest
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.utils.DBUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The file name "shake" and schema version 15 are passed to SQLiteOpenHelper. The companion's
 * deleteDatabase removes a file by the same literal name, so the two strings must stay equal.
 */
internal class ShakeDatabaseHelper(
    context: Context?,
    dbObservables: DbObservables
) :
    NotificationEventSender,
    SQLiteOpenHelper(context, "shake", null, 15) {

    /**
     * Supplies the change-signal flows for tickets, chat messages, chat participants and the user.
     * The same flow objects are mapped by the observe methods and handed to FlowNotifier by the
     * writers.
     */
    private val dbObservables: DbObservables
    /**
     * serializeNulls makes null fields appear as explicit JSON nulls in the stored activity-event
     * data and in user metadata, instead of being left out.
     */
    private val gson: Gson

    init {
        this.dbObservables = dbObservables
        this.gson = GsonBuilder().serializeNulls().create()
    }

    /**
     * SQLiteOpenHelper calls this on every open, before onCreate or onUpgrade. Write-ahead logging
     * lets reads proceed while another connection writes.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.enableWriteAheadLogging()
    }

    /**
     * Builds only the tables that still exist after migration 15. The legacy per-kind event tables
     * dropped in step 14 are never created on a fresh install. An exception is logged and not
     * rethrown, so the open still completes and records version 15.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            createTicketsTable(db)
            createUsersTable(db)
            createBrandingTable(db)
            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createActivityHistoryTable(db)
            createSessionsQueueTable(db)
            createSessionNetworkRequestsTable(db)
        } catch (e: Exception) {
            Logger.error("Failed to create database.", e)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Every step is called and each one checks its own threshold, so steps run in ascending
        // order from oldVersion. For example, a device on version 12 runs steps 13 through 15 and
        // skips 2 through 12. A failed step is rethrown, so the upgrade is rolled back and tried
        // again on the next open. A new step must be appended here at the end, and the version passed
        // to SQLiteOpenHelper must be raised to match.
        try {
            migrateTo2(db, oldVersion)
            migrateTo3(db, oldVersion)
            migrateTo4(db, oldVersion)
            migrateTo5(db, oldVersion)
            migrateTo6(db, oldVersion)
            migrateTo7(db, oldVersion)
            migrateTo8(db, oldVersion)
            migrateTo9(db, oldVersion)
            migrateTo10(db, oldVersion)
            migrateTo11(db, oldVersion)
            migrateTo12(db, oldVersion)
            migrateTo13(db, oldVersion)
            migrateTo14(db, oldVersion)
            migrateTo15(db, oldVersion)
        } catch (e: Exception) {
            Logger.error("Failed to upgrade database.", e)
            throw e
        }
    }

    /**
     * Each migrateToN brings a version N-1 schema to version N and is guarded by oldVersion < N.
     * Calling it on a newer database does nothing.
     */
    private fun migrateTo2(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 2) {
            createNetworkRequestsTable(db)
        }
    }

    private fun migrateTo3(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 3) {
            createViewControllerHistoryEventsTable(db)
        }
    }

    /**
     * Drops and re-creates touch_events with the class_name/property/property_type/touch_type
     * layout. Existing touch rows are discarded rather than converted.
     */
    private fun migrateTo4(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 4) {
            recreateTouchEventsTable(db)
        }
    }

    private fun migrateTo5(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 5) {
            createSystemEventsTable(db)
        }
    }

    private fun migrateTo6(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 6) {
            createLogEventsTable(db)
        }
    }

    private fun migrateTo7(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 7) {
            createNotificationEventsTable(db)
        }
    }

    /**
     * Reuses the same recreate helper and the same column list, so reaching version 8 clears
     * touch_events again.
     */
    private fun migrateTo8(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 8) {
            recreateTouchEventsTable(db)
        }
    }

    private fun migrateTo9(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 9) {
            createConsoleLogEventsTable(db)
        }
    }

    /**
     * Creates tickets in its wide layout, including last_activity and synced_read, together with
     * users. For example, a device on version 9 goes through here, then step 11 narrows tickets
     * and step 12 widens it again.
     */
    private fun migrateTo10(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 10) {
            createTicketsTable(db)
            createUsersTable(db)
        }
    }

    /**
     * recreateTicketsTable drops tickets and rebuilds it with only five columns, without
     * last_activity and synced_read. Any tickets stored at version 10 are lost here.
     */
    private fun migrateTo11(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 11) {
            createBrandingTable(db)
            recreateTicketsTable(db)
        }
    }

    /**
     * Drops tickets and rebuilds it with the current seven-column layout. It also creates both
     * chat tables, with the read column already present, which is why step 13 only alters
     * version-12 databases.
     */
    private fun migrateTo12(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 12) {
            db.execSQL("DROP TABLE tickets")
            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createTicketsTable(db)
        }
    }

    private fun migrateTo13(db: SQLiteDatabase, oldVersion: Int) {
        // Only a version-12 table lacks the column: step 12 itself creates chat_messages with it.
        if (oldVersion == 12) {
            db.execSQL("ALTER TABLE chat_messages ADD COLUMN read INTEGER DEFAULT 1")
        }
    }

    /**
     * Replaces the seven per-kind event tables with the single activity_history table, which
     * stores each event as JSON plus a type string. Rows from the old tables are not copied over.
     */
    private fun migrateTo14(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 14) {
            db.execSQL("DROP TABLE touch_events")
            db.execSQL("DROP TABLE network_requests")
            db.execSQL("DROP TABLE view_controller_history_events")
            db.execSQL("DROP TABLE system_events")
            db.execSQL("DROP TABLE log_events")
            db.execSQL("DROP TABLE console_log_events")
            db.execSQL("DROP TABLE notification_events")
            createActivityHistoryTable(db)
        }
    }

    /**
     * DROP IF EXISTS throws away any earlier sessions_queue layout together with its rows, and the
     * table is then rebuilt. Both create helpers use IF NOT EXISTS, so this step does not fail
     * when the tables are already there.
     */
    private fun migrateTo15(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 15) {
            db.execSQL("DROP TABLE IF EXISTS sessions_queue")
            createSessionsQueueTable(db)
            createSessionNetworkRequestsTable(db)
        }
    }

    /**
     * This and the next several helpers create legacy tables. Only the upgrade steps call them;
     * onCreate never does.
     */
    private fun createNetworkRequestsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE network_requests (id INTEGER PRIMARY KEY, method TEXT, status_code TEXT, url TEXT, request_body TEXT, request_headers TEXT,response_body TEXT, response_headers TEXT,timestamp TEXT, duration FLOAT)")
    }

    private fun createViewControllerHistoryEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE view_controller_history_events (id INTEGER PRIMARY KEY, view_controller TEXT, method TEXT, timestamp TEXT)")
    }

    private fun recreateTouchEventsTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE touch_events")
        db.execSQL("CREATE TABLE touch_events (id INTEGER PRIMARY KEY,class_name TEXT,property TEXT,property_type TEXT,touch_type TEXT,timestamp TEXT)")
    }

    private fun createSystemEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE system_events (id INTEGER PRIMARY KEY, state TEXT, timestamp TEXT)")
    }

    private fun createLogEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE log_events (id INTEGER PRIMARY KEY, message TEXT, level TEXT, timestamp TEXT)")
    }

    private fun createConsoleLogEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE console_log_events (id INTEGER PRIMARY KEY, message TEXT, timestamp TEXT)")
    }

    private fun createNotificationEventsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE notification_events (id INTEGER PRIMARY KEY, title TEXT, description TEXT, timestamp TEXT)")
    }

    /**
     * The TEXT id is the primary key, so insertTickets with CONFLICT_REPLACE overwrites a ticket
     * with the same id. synced_read holds 0 or 1, and getUnsyncedTickets filters on 0.
     */
    private fun createTicketsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT, last_activity TEXT, synced_read INTEGER)")
    }

    private fun createBrandingTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE branding (id TEXT PRIMARY KEY, color TEXT, slogan TEXT)")
    }

    private fun createUsersTable(db: SQLiteDatabase) {
        // insertUser supplies id explicitly, so saving with the same id replaces the row, while a
        // different id adds another row. getUser reads only the first row returned.
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, synced INTEGER, user_id TEXT, end_user_id TEXT, metadata TEXT)")
    }

    private fun recreateTicketsTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE tickets")
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT)")
    }

    private fun createChatMessagesTable(db: SQLiteDatabase) {
        // read, synced and failed are integer flags. markChatMessagesRead sets read to 1 for every
        // message of a ticket.
        db.execSQL("CREATE TABLE chat_messages (id TEXT PRIMARY KEY, body TEXT, synced INTEGER, failed INTEGER, read INTEGER, ticket_id TEXT, timestamp TEXT, sender_id TEXT)")
    }

    private fun createChatParticipantsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE chat_participants (id TEXT PRIMARY KEY, name TEXT, role TEXT)")
    }

    private fun createSessionNetworkRequestsTable(db: SQLiteDatabase) {
        // UNIQUE spans url, method, status_code and app_version. SQLite treats NULLs as distinct
        // in UNIQUE constraints, so rows with a null status_code never conflict with each other.
        // upsertSessionNetworkRequest therefore finds existing rows with IS rather than relying on
        // the constraint.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS session_network_requests (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                url TEXT NOT NULL,
                method TEXT NOT NULL,
                status_code TEXT,
                request_count INTEGER NOT NULL DEFAULT 1,
                total_duration REAL NOT NULL DEFAULT 0,
                app_version TEXT,
                UNIQUE(url, method, status_code, app_version)
            )
            """
        )
    }

    private fun createSessionsQueueTable(db: SQLiteDatabase) {
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order. The trim in
        // insertQueuedSession and the ordering of getQueuedSessions both depend on this.
        db.execSQL("CREATE TABLE IF NOT EXISTS sessions_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT NOT NULL, device_data TEXT NOT NULL, session_duration INTEGER, started_at TEXT, ended_at TEXT, end_reason TEXT)")
    }

    private fun createActivityHistoryTable(db: SQLiteDatabase) {
        // data holds the Gson JSON of the whole event. trimActivityHistory sizes the table by the
        // summed LENGTH of this column.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS activity_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                timestamp TEXT NOT NULL,
                type TEXT NOT NULL,
                data TEXT
            )
        """
        )
    }

    // Trim oldest events until storage size is <= 4MB and capped to 1000 events
    private fun trimActivityHistory() {
        // Runs after every activity insert. The count pass keeps rows whose timestamp is among the
        // 1000 newest, ordered as text. For example, with 1003 rows and distinct timestamps, the 3
        // oldest are removed. Because matching is by timestamp, rows that share a kept timestamp
        // are kept too.
        val db = writableDatabase

        try {
            val deleteByEventCountQuery = """
            DELETE FROM activity_history
            WHERE timestamp NOT IN (
                SELECT timestamp
                FROM activity_history
                ORDER BY timestamp DESC
                LIMIT 1000
            )
        """

            // This delete runs on its own, outside the transaction, and commits immediately. If it
            // throws, the method returns and the size pass is skipped.
            db.execSQL(deleteByEventCountQuery)
            // The transaction is begun inside the first try, so a failure to begin returns early
            // and never reaches the finally that calls endTransaction.
            db.beginTransaction()
        } catch (e: Exception) {
            Log.w("DB", "Failed to trim activity history", e)
            return
        }

        try {
            try {
                var currentSize = getActivityHistorySize()
                // The limit is 4 × 1024 × 1024 = 4,194,304, compared against the summed
                // LENGTH(data). Each pass deletes the rows holding the oldest timestamp and then
                // re-measures. Example: with a total of 4,200,000 and an oldest event of 10,000,
                // one pass leaves 4,190,000 and the loop ends.
                while (currentSize > 4 * 1024 * 1024) {
                    val deleteBySizeQuery = """
                DELETE FROM activity_history
                WHERE timestamp IN (
                    SELECT timestamp
                    FROM activity_history
                    ORDER BY timestamp ASC
                    LIMIT 1
                )
            """

                    db.execSQL(deleteBySizeQuery)
                    currentSize = getActivityHistorySize()
                }
                // The size deletions commit together only if the loop finishes. An exception rolls
                // them all back, but the count deletion above is already committed.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.w("DB", "Failed to trim activity history", e)
        }
    }

    private fun getActivityHistorySize(): Long {
        // SQLiteOpenHelper hands back the already-open writable database here. The query therefore
        // runs on the same connection and sees the uncommitted deletes of the caller's
        // transaction.
        val db = readableDatabase
        val query = """
        SELECT SUM(LENGTH(data))
        FROM activity_history
        """
        val cursor = db.rawQuery(query, null)
        // On an empty table SUM returns NULL, which the cursor reads as 0. This ends the trim loop
        // once every row is gone.
        val size = if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        cursor.close()
        return size
    }

    /**
     * db is null when writableDatabase threw before assignment, so the safe call skips it.
     * endTransaction also throws if no transaction was begun; that exception is logged and
     * swallowed here so it cannot escape the caller's finally block.
     */
    private fun endTransactionSafely(db: SQLiteDatabase?) {
        try {
            db?.endTransaction()
        } catch (e: Exception) {
            Logger.error("Failed to end transaction.", e)
        }
    }

    /**
     * Only logs and never throws, so a main-thread call still runs the query.
     */
    private fun assertNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.error("Calling database on main thread!")
        }
    }

    /**
     * No ORDER BY is given, so row order is whatever SQLite returns. If reading fails partway, the
     * events collected so far are returned.
     */
    override fun getActivityHistoryEvents(): List<DbActivityHistoryEvent> {
        assertNotOnMainThread()
        val events = mutableListOf<DbActivityHistoryEvent>()
        try {
            val cursor = writableDatabase.query(
                "activity_history",
                null,
                null,
                null,
                null, null, null
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val event = DbActivityHistoryEvent()

                    event.id = cursor.getInt(cursor.getColumnIndex("id"))
                    event.data = cursor.getString(cursor.getColumnIndex("data"))
                    event.type = cursor.getString(cursor.getColumnIndex("type"))
                    event.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))

                    events.add(event)
                }
            }

        } catch (e: Exception) {
            Logger.error("Failed to get activity history events.", e)
        }
        return events
    }

    override fun insertActivityHistoryEvent(activityHistoryEvent: ActivityHistoryEvent) {
        assertNotOnMainThread()
        // Events without a timestamp are dropped. The column is NOT NULL, and both trim passes
        // order by it.
        if (activityHistoryEvent.timestamp.isNullOrEmpty()) {
            return
        }
        try {
            val values = ContentValues()

            // The full event is stored as JSON. Type and timestamp are also copied into their own
            // columns so they can be filtered and sorted without parsing.
            values.put("data", gson.toJson(activityHistoryEvent))
            values.put("timestamp", activityHistoryEvent.timestamp)
            values.put("type", activityHistoryEvent.getActivityHistoryEventType().toString())

            writableDatabase.insert("activity_history", null, values)

            // Trimming follows each single insert, so the table is re-bounded on every call rather
            // than in batches.
            trimActivityHistory()
        } catch (e: Exception) {
            Logger.error("Failed to insert a touch event.", e)
        }
    }

    /**
     * Rows come back newest last_activity first. The sort is on TEXT, so stored timestamps must
     * sort as strings in time order.
     */
    override fun getTickets(): List<DbTicket> {
        assertNotOnMainThread()
        val tickets = mutableListOf<DbTicket>()

        try {
            val cursor = writableDatabase.query(
                "tickets",
                null,
                null,
                null,
                null,
                null,
                "last_activity DESC"
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val ticket = DbTicket()

                    ticket.id = cursor.getString(cursor.getColumnIndex("id"))
                    ticket.screenshot = cursor.getString(cursor.getColumnIndex("screenshot"))
                    ticket.time = cursor.getString(cursor.getColumnIndex("time"))
                    ticket.title = cursor.getString(cursor.getColumnIndex("title"))
                    ticket.type = cursor.getString(cursor.getColumnIndex("type"))
                    ticket.lastActivity = cursor.getString(cursor.getColumnIndex("last_activity"))
                    ticket.syncedRead = cursor.getInt(cursor.getColumnIndex("synced_read"))

                    tickets.add(ticket)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get tickets.", e)
        }

        return tickets
    }

    override fun observeTickets(): Flow<List<DbTicket>?> {
        // Each emission of the tickets signal triggers a full getTickets re-query. map runs in the
        // collector's context, so collecting on the main thread causes the main-thread log.
        val flow = dbObservables.tickets()
        return flow.map { getTickets() }
    }

    override fun getTicket(ticketId: String): DbTicket? {
        var ticket: DbTicket? = null

        try {
            // id is the primary key, so at most one row matches. With no row, or on error, the
            // result is null.
            val cursor = writableDatabase.query(
                "tickets",
                null,
                "id = ?",
                arrayOf(ticketId),
                null,
                null,
                null
            )

            cursor.use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    val dbTicket = DbTicket()

                    dbTicket.id = cursor.getString(cursor.getColumnIndex("id"))
                    dbTicket.screenshot = cursor.getString(cursor.getColumnIndex("screenshot"))
                    dbTicket.time = cursor.getString(cursor.getColumnIndex("time"))
                    dbTicket.title = cursor.getString(cursor.getColumnIndex("title"))
                    dbTicket.type = cursor.getString(cursor.getColumnIndex("type"))
                    dbTicket.lastActivity = cursor.getString(cursor.getColumnIndex("last_activity"))
                    dbTicket.syncedRead = cursor.getInt(cursor.getColumnIndex("synced_read"))

                    ticket = dbTicket
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get ticket.", e)
        }

        return ticket
    }

    override fun observeTicket(ticketId: String): Flow<DbTicket?> {
        val flow = dbObservables.tickets()
        return flow.map { getTicket(ticketId) }
    }

    override fun getUnsyncedTickets(): List<DbTicket> {
        assertNotOnMainThread()
        val tickets = mutableListOf<DbTicket>()

        try {
            // Matches only synced_read = 0. Rows where synced_read is NULL are not returned.
            // Results are ordered newest time first.
            val cursor = writableDatabase.query(
                "tickets",
                null,
                "synced_read = ?",
                arrayOf("0"),
                null,
                null,
                "time DESC"
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val ticket = DbTicket()

                    ticket.id = cursor.getString(cursor.getColumnIndex("id"))
                    ticket.screenshot = cursor.getString(cursor.getColumnIndex("screenshot"))
                    ticket.time = cursor.getString(cursor.getColumnIndex("time"))
                    ticket.title = cursor.getString(cursor.getColumnIndex("title"))
                    ticket.type = cursor.getString(cursor.getColumnIndex("type"))
                    ticket.lastActivity = cursor.getString(cursor.getColumnIndex("last_activity"))
                    ticket.syncedRead = cursor.getInt(cursor.getColumnIndex("synced_read"))

                    tickets.add(ticket)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get unsynced tickets.", e)
        }

        return tickets
    }

    /**
     * An empty list returns before any database work and sends no notification. Otherwise the
     * whole batch is written in one transaction.
     */
    override fun insertTickets(tickets: List<DbTicket>) {
        if (tickets.isEmpty()) {
            return
        }

        assertNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            for (ticket in tickets) {
                val values = ContentValues()

                values.put("id", ticket.id)
                values.put("screenshot", ticket.screenshot)
                values.put("time", ticket.time)
                values.put("title", ticket.title)
                values.put("type", ticket.type)
                values.put("last_activity", ticket.lastActivity)
                values.put("synced_read", ticket.syncedRead)

                // CONFLICT_REPLACE removes the existing row with the same id and inserts the new
                // one. Every column takes the new model's values, including nulls.
                db.insertWithOnConflict(
                    "tickets",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // A failure leaves the transaction unmarked, so endTransactionSafely rolls back the
            // whole batch. The notification below still fires.
            Logger.error("Failed to insert tickets.", e)
        } finally {
            endTransactionSafely(db)
        }
        // Observers are notified once the transaction has ended, since their re-query would not
        // see an uncommitted batch.
        FlowNotifier.notify(dbObservables.tickets())
    }

    /**
     * An unknown ticketId updates zero rows, but observers are still notified.
     */
    override fun updateTicketLastActivity(ticketId: String, lastActivity: String) {
        assertNotOnMainThread()

        try {
            val values = ContentValues().apply {
                put("last_activity", lastActivity)
            }

            writableDatabase.update(
                "tickets",
                values,
                "id = ?",
                arrayOf(ticketId)
            )

            FlowNotifier.notify(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.error("Failed to update ticket last activity.", e)
        }
    }

    override fun updateTicketSyncedRead(ticketId: String, syncedRead: Boolean) {
        assertNotOnMainThread()

        try {
            val values = ContentValues().apply {
                // A Boolean in ContentValues is bound as 1 or 0. This matches the "0" filter in
                // getUnsyncedTickets.
                put("synced_read", syncedRead)
            }

            writableDatabase.update(
                "tickets",
                values,
                "id = ?",
                arrayOf(ticketId)
            )

            FlowNotifier.notify(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.error("Failed to update ticket read synced.", e)
        }
    }

    /**
     * Removes every ticket row and leaves chat_messages untouched. Observers of the tickets signal
     * re-query afterwards.
     */
    override fun clearTickets() {
        try {
            writableDatabase.delete("tickets", null, null)
            FlowNotifier.notify(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.error("Failed to clear tickets.", e)
        }
    }

    /**
     * No ORDER BY is given, so the list follows SQLite's row order. On error the list holds
     * whatever was read so far.
     */
    override fun getChatParticipants(): List<DbChatParticipant> {
        assertNotOnMainThread()
        val chatParticipants = mutableListOf<DbChatParticipant>()

        try {
            val cursor = writableDatabase.query(
                "chat_participants",
                null,
                null,
                null,
                null,
                null,
                null
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val chatParticipant = DbChatParticipant()

                    chatParticipant.id = cursor.getString(cursor.getColumnIndex("id"))
                    chatParticipant.name = cursor.getString(cursor.getColumnIndex("name"))
                    chatParticipant.role = cursor.getString(cursor.getColumnIndex("role"))

                    chatParticipants.add(chatParticipant)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get chat participants.", e)
        }

        return chatParticipants
    }

    override fun observeChatParticipants(): Flow<List<DbChatParticipant>?> {
        val flow = dbObservables.chatParticipants()
        return flow.map { getChatParticipants() }
    }

    /**
     * Uses the same single-transaction, replace-by-id pattern as insertTickets, and notifies the
     * chat-participants signal even after a rollback.
     */
    override fun insertChatParticipants(chatParticipants: List<DbChatParticipant>) {
        if (chatParticipants.isEmpty()) {
            return
        }

        assertNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            for (chatParticipant in chatParticipants) {
                val values = ContentValues()

                values.put("id", chatParticipant.id)
                values.put("name", chatParticipant.name)
                values.put("role", chatParticipant.role)

                db.insertWithOnConflict(
                    "chat_participants",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.error("Failed to insert chat participants.", e)
        } finally {
            endTransactionSafely(db)
        }
        FlowNotifier.notify(dbObservables.chatParticipants())
    }

    override fun clearChatParticipants() {
        try {
            writableDatabase.delete("chat_participants", null, null)
            FlowNotifier.notify(dbObservables.chatParticipants())
        } catch (e: Exception) {
            Logger.error("Failed to clear chat participants.", e)
        }
    }

    /**
     * Returns messages for every ticket, oldest first. Ordering is by timestamp text, so
     * timestamps must sort as strings in time order.
     */
    fun getChatMessages(): List<DbChatMessage> {
        assertNotOnMainThread()
        val chatMessages = mutableListOf<DbChatMessage>()

        try {
            val cursor = writableDatabase.query(
                "chat_messages",
                null,
                null,
                null,
                null,
                null,
                "timestamp ASC"
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val chatMessage = DbChatMessage()

                    chatMessage.id = cursor.getString(cursor.getColumnIndex("id"))
                    chatMessage.body = cursor.getString(cursor.getColumnIndex("body"))
                    chatMessage.synced = cursor.getInt(cursor.getColumnIndex("synced"))
                    chatMessage.failed = cursor.getInt(cursor.getColumnIndex("failed"))
                    chatMessage.read = cursor.getInt(cursor.getColumnIndex("read"))
                    chatMessage.ticketId = cursor.getString(cursor.getColumnIndex("ticket_id"))
                    chatMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                    chatMessage.senderId = cursor.getString(cursor.getColumnIndex("sender_id"))

                    chatMessages.add(chatMessage)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get chat messages.", e)
        }

        return chatMessages
    }

    override fun observeChatMessages(): Flow<List<DbChatMessage>?> {
        val flow = dbObservables.chatMessages()
        return flow.map { getChatMessages() }
    }

    /**
     * Same mapping as getChatMessages, limited to one ticket_id and also ordered oldest first.
     */
    override fun getChatMessagesForTicket(ticketId: String): List<DbChatMessage> {
        assertNotOnMainThread()
        val chatMessages = mutableListOf<DbChatMessage>()

        try {
            val cursor = writableDatabase.query(
                "chat_messages",
                null,
                "ticket_id = ?",
                arrayOf(ticketId),
                null,
                null,
                "timestamp ASC"
            )

            cursor.use { cursor ->
                while (cursor != null && cursor.moveToNext()) {
                    val chatMessage = DbChatMessage()

                    chatMessage.id = cursor.getString(cursor.getColumnIndex("id"))
                    chatMessage.body = cursor.getString(cursor.getColumnIndex("body"))
                    chatMessage.synced = cursor.getInt(cursor.getColumnIndex("synced"))
                    chatMessage.failed = cursor.getInt(cursor.getColumnIndex("failed"))
                    chatMessage.read = cursor.getInt(cursor.getColumnIndex("read"))
                    chatMessage.ticketId = cursor.getString(cursor.getColumnIndex("ticket_id"))
                    chatMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                    chatMessage.senderId = cursor.getString(cursor.getColumnIndex("sender_id"))

                    chatMessages.add(chatMessage)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get chat messages.", e)
        }

        return chatMessages
    }

    override fun observeChatMessagesForTicket(ticketId: String): Flow<List<DbChatMessage>?> {
        val flow = dbObservables.chatMessages()
        return flow.map { getChatMessagesForTicket(ticketId) }
    }

    /**
     * Sets read to 1 on every message of the ticket whether or not it was already read, then
     * notifies chat-message observers.
     */
    override fun markChatMessagesRead(ticketId: String) {
        assertNotOnMainThread()

        try {
            val values = ContentValues().apply {
                put("read", 1)
            }

            writableDatabase.update(
                "chat_messages",
                values,
                "ticket_id = ?",
                arrayOf(ticketId)
            )

            FlowNotifier.notify(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.error("Failed to update chat message read.", e)
        }
    }

    /**
     * Looks up a message by its primary key, so at most one row matches. The result is null if
     * absent or on error.
     */
    override fun getChatMessage(messageId: String): DbChatMessage? {
        var chatMessage: DbChatMessage? = null

        try {
            val cursor = writableDatabase.query(
                "chat_messages",
                null,
                "id = ?",
                arrayOf(messageId),
                null,
                null,
                null
            )

            cursor.use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    val dbChatMessage = DbChatMessage()

                    dbChatMessage.id = cursor.getString(cursor.getColumnIndex("id"))
                    dbChatMessage.body = cursor.getString(cursor.getColumnIndex("body"))
                    dbChatMessage.synced = cursor.getInt(cursor.getColumnIndex("synced"))
                    dbChatMessage.failed = cursor.getInt(cursor.getColumnIndex("failed"))
                    dbChatMessage.read = cursor.getInt(cursor.getColumnIndex("read"))
                    dbChatMessage.ticketId = cursor.getString(cursor.getColumnIndex("ticket_id"))
                    dbChatMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                    dbChatMessage.senderId = cursor.getString(cursor.getColumnIndex("sender_id"))

                    chatMessage = dbChatMessage
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get chat message.", e)
        }

        return chatMessage
    }

    /**
     * Writes all messages in one transaction, replacing by id. An empty list returns without
     * notifying.
     */
    override fun insertChatMessages(chatMessages: List<DbChatMessage>) {
        if (chatMessages.isEmpty()) {
            return
        }

        assertNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            for (chatMessage in chatMessages) {
                val values = ContentValues()

                values.put("id", chatMessage.id)
                values.put("body", chatMessage.body)
                values.put("synced", chatMessage.synced)
                values.put("failed", chatMessage.failed)
                values.put("read", chatMessage.read)
                values.put("ticket_id", chatMessage.ticketId)
                values.put("timestamp", chatMessage.timestamp)
                values.put("sender_id", chatMessage.senderId)

                db.insertWithOnConflict(
                    "chat_messages",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.error("Failed to insert chat messages.", e)
        } finally {
            endTransactionSafely(db)
        }
        FlowNotifier.notify(dbObservables.chatMessages())
    }

    /**
     * Writes a single row outside any explicit transaction. Observers are notified only when the
     * insert did not throw.
     */
    override fun insertChatMessage(chatMessage: DbChatMessage) {
        try {
            val values = ContentValues()

            values.put("id", chatMessage.id)
            values.put("body", chatMessage.body)
            values.put("synced", chatMessage.synced)
            values.put("failed", chatMessage.failed)
            values.put("read", chatMessage.read)
            values.put("ticket_id", chatMessage.ticketId)
            values.put("timestamp", chatMessage.timestamp)
            values.put("sender_id", chatMessage.senderId)

            writableDatabase.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            FlowNotifier.notify(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.error("Failed to insert chat message.", e)
        }
    }

    /**
     * Removes the old id and writes the new row in one transaction, so the delete and the insert
     * commit or roll back together. If messageIdToDelete equals newMessage.id, the result is the
     * same as a plain replace.
     */
    override fun replaceChatMessage(messageIdToDelete: String, newMessage: DbChatMessage) {
        assertNotOnMainThread()
        var db: SQLiteDatabase? = null

        try {
            db = writableDatabase

            // Begin transaction
            db.beginTransaction()

            // Delete old entity
            db.delete(
                "chat_messages",
                "id = ?",
                arrayOf(messageIdToDelete)
            )

            // Insert new entity
            val values = ContentValues()

            values.put("id", newMessage.id)
            values.put("body", newMessage.body)
            values.put("synced", newMessage.synced)
            values.put("failed", newMessage.failed)
            values.put("read", newMessage.read)
            values.put("ticket_id", newMessage.ticketId)
            values.put("timestamp", newMessage.timestamp)
            values.put("sender_id", newMessage.senderId)

            // writableDatabase returns the same open database as db, so this insert is part of the
            // transaction begun above.
            writableDatabase.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            // Commit transaction
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.error("Failed to insert console log events.", e)
        } finally {
            endTransactionSafely(db)
        }
        FlowNotifier.notify(dbObservables.chatMessages())
    }

    override fun clearChatMessages() {
        try {
            writableDatabase.delete("chat_messages", null, null)
            FlowNotifier.notify(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.error("Failed to clear chat messages.", e)
        }
    }

    /**
     * Reads only the first row. synced is true only when the stored value is exactly 1. Metadata
     * JSON becomes a map through DBUtils with the shared Gson instance.
     */
    override fun getUser(): DbUser? {
        var user: DbUser? = null

        try {
            val cursor = writableDatabase.query(
                "users",
                null,
                null,
                null,
                null,
                null,
                null
            )

            cursor.use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("id"))
                    val userId = cursor.getString(cursor.getColumnIndex("user_id"))
                    val endUserId = cursor.getString(cursor.getColumnIndex("end_user_id"))
                    val metadataJson = cursor.getString(cursor.getColumnIndex("metadata"))
                    val metadata = DBUtils.jsonToMap(gson, metadataJson)
                    val synced = cursor.getInt(cursor.getColumnIndex("synced")) == 1

                    val dbUser = DbUser().apply {
                        this.id = id
                        this.userId = userId
                        this.endUserId = endUserId
                        this.metadata = metadata
                        this.isSynced = synced
                    }

                    user = dbUser
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get user.", e)
        }

        return user
    }

    override fun observeUser(): Flow<DbUser?> {
        val flow = dbObservables.user()
        return flow.map { getUser() }
    }

    /**
     * Stores synced as 1 or 0 and metadata as JSON. The row is replaced when one with the same id
     * already exists.
     */
    override fun insertUser(user: DbUser) {
        try {
            val values = ContentValues()

            values.put("id", user.id)
            values.put("user_id", user.userId)
            values.put("end_user_id", user.endUserId)
            values.put("metadata", DBUtils.mapToJson(gson, user.metadata))
            values.put("synced", when (user.isSynced) {
                true -> 1
                false -> 0
            })

            writableDatabase.insertWithOnConflict(
                "users",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )

            FlowNotifier.notify(dbObservables.user())
        } catch (e: Exception) {
            Logger.error("Failed to insert user.", e)
        }
    }

    /**
     * Deletes all user rows, so a later getUser returns null until insertUser runs again.
     */
    override fun deleteUser() {
        try {
            writableDatabase.delete("users", null, null)
            FlowNotifier.notify(dbObservables.user())
        } catch (e: Exception) {
            Logger.error("Failed to delete user.", e)
        }
    }

    /**
     * Duration, ended_at and end_reason stay NULL until updateLastSession fills them. The trim
     * keeps the `limit` highest ids. Example: with ids 1 to 5 and limit 5, inserting id 6 removes
     * id 1. A limit of 0 removes every row, including the new one, while a negative limit means no
     * limit in SQLite and removes nothing.
     */
    override fun insertQueuedSession(session: DbSession, limit: Int) {
        assertNotOnMainThread()
        try {
            val values = ContentValues().apply {
                put("session_id", session.sessionId)
                put("device_data", session.deviceData)
                put("started_at", session.startedAt)
            }
            writableDatabase.insert("sessions_queue", null, values)

            // Keep only the last [limit] entries by deleting older ones
            writableDatabase.execSQL(
                "DELETE FROM sessions_queue WHERE id NOT IN (SELECT id FROM sessions_queue ORDER BY id DESC LIMIT ?)",
                arrayOf(limit)
            )
        } catch (e: Exception) {
            Logger.error("Failed to insert queued session.", e)
        }
    }

    /**
     * Sessions come back oldest first. session_duration stays null rather than 0 while a session
     * is still open, so callers can tell the two cases apart.
     */
    override fun getQueuedSessions(): List<DbSession> {
        assertNotOnMainThread()
        val sessions = mutableListOf<DbSession>()
        try {
            val cursor = writableDatabase.query(
                "sessions_queue",
                null,
                null,
                null,
                null,
                null,
                "id ASC"
            )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    val session = DbSession()

                    session.id = it.getInt(it.getColumnIndexOrThrow("id"))
                    session.sessionId = it.getString(it.getColumnIndexOrThrow("session_id"))
                    session.deviceData = it.getString(it.getColumnIndexOrThrow("device_data"))

                    val durationIndex = it.getColumnIndexOrThrow("session_duration")
                    session.sessionDuration =
                        if (it.isNull(durationIndex)) null else it.getLong(durationIndex)

                    session.startedAt = it.getString(it.getColumnIndexOrThrow("started_at"))
                    session.endedAt = it.getString(it.getColumnIndexOrThrow("ended_at"))
                    session.endReason = it.getString(it.getColumnIndexOrThrow("end_reason"))

                    sessions.add(session)
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get queued sessions.", e)
        }

        return sessions
    }

    /**
     * Updates every queued row carrying this session_id. An unknown id changes nothing and is not
     * reported.
     */
    override fun updateLastSession(
        sessionId: String,
        duration: Long,
        endedAt: String,
        endReason: String?,
    ) {
        try {
            writableDatabase.execSQL(
                "UPDATE sessions_queue SET session_duration = ?, ended_at = ?, end_reason = ? WHERE session_id = ?",
                arrayOf<Any?>(duration, endedAt, endReason, sessionId)
            )
        } catch (e: Exception) {
            Logger.error("Failed to update last session.", e)
        }
    }

    /**
     * Removes every queued row with this session_id, not just one of them.
     */
    override fun deleteSession(sessionId: String) {
        try {
            writableDatabase.execSQL(
                "DELETE FROM sessions_queue WHERE session_id = ?",
                arrayOf(sessionId)
            )
        } catch (e: Exception) {
            Logger.error("Failed to delete session.", e)
        }
    }

    /**
     * Builds one placeholder per id, so [3, 7] becomes "id IN (?,?)". The ids are bound as
     * strings, and SQLite compares them against the integer id column.
     */
    override fun deleteQueuedSessions(ids: List<Int>) {
        if (ids.isEmpty()) return
        try {
            val placeholders = ids.joinToString(",") { "?" }
            writableDatabase.execSQL(
                "DELETE FROM sessions_queue WHERE id IN ($placeholders)",
                ids.map { it.toString() }.toTypedArray()
            )
        } catch (e: Exception) {
            Logger.error("Failed to delete queued sessions.", e)
        }
    }

    override fun deleteShortSessions(duration: Long) {
        // Delete sessions with duration <= the given value that have ended
        // (ended_at IS NOT NULL) and have no end_reason.
        // Sessions that are still open (ended_at IS NULL) are kept.
        val sql = "DELETE FROM sessions_queue WHERE IFNULL(session_duration, 0) <= ? AND ended_at IS NOT NULL AND (end_reason IS NULL OR end_reason = '')"
        try {
            writableDatabase.execSQL(sql, arrayOf(duration))
        } catch (e: Exception) {
            Logger.error("Failed to delete short sessions.", e)
        }
    }

    /**
     * Tries an update first and inserts only when no row matched. Example: the first GET of a url
     * with status 200 and 120 ms stores count 1 and total 120; a second call with 80 ms makes
     * count 2 and total 200. Once the table holds maxCount rows, new combinations are dropped but
     * existing rows keep accumulating.
     */
    override fun upsertSessionNetworkRequest(
        url: String,
        method: String,
        statusCode: String?,
        duration: Float,
        appVersion: String,
        maxCount: Int,
    ) {
        try {
            // status_code uses IS instead of =, so a null status code matches a stored NULL. With
            // = that comparison would never be true.
            val updateSql = "UPDATE session_network_requests SET request_count = request_count + 1, total_duration = total_duration + ? WHERE url = ? AND method = ? AND status_code IS ? AND app_version = ?"
            val rowsUpdated = writableDatabase.compileStatement(updateSql).use { stmt ->
                stmt.bindDouble(1, duration.toDouble())
                stmt.bindString(2, url)
                stmt.bindString(3, method)
                // Binding NULL makes the IS clause match rows stored with no status code.
                if (statusCode != null) stmt.bindString(4, statusCode) else stmt.bindNull(4)
                stmt.bindString(5, appVersion)
                stmt.executeUpdateDelete()
            }

            if (rowsUpdated == 0) {
                // Counts rows across every url, method and app version. The cap applies to the
                // whole table, not to each app version.
                val count = DatabaseUtils.queryNumEntries(writableDatabase, "session_network_requests")
                if (count < maxCount) {
                    writableDatabase.execSQL(
                        "INSERT INTO session_network_requests (url, method, status_code, request_count, total_duration, app_version) VALUES (?, ?, ?, 1, ?, ?)",
                        arrayOf<Any?>(url, method, statusCode, duration, appVersion)
                    )
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to upsert session network request.", e)
        }
    }

    /**
     * No ORDER BY is given. Counts and total durations are returned as accumulated, so callers can
     * compute averages from them.
     */
    override fun getSessionNetworkRequests(): List<DbSessionNetworkRequest> {
        assertNotOnMainThread()
        val result = mutableListOf<DbSessionNetworkRequest>()
        try {
            val cursor = writableDatabase.query(
                "session_network_requests",
                null,
                null,
                null,
                null,
                null,
                null
            )

            cursor.use {
                while (it != null && it.moveToNext()) {
                    DbSessionNetworkRequest().apply {
                        id = it.getInt(it.getColumnIndexOrThrow("id"))
                        url = it.getString(it.getColumnIndexOrThrow("url"))
                        method = it.getString(it.getColumnIndexOrThrow("method"))
                        statusCode = it.getString(it.getColumnIndexOrThrow("status_code"))
                        requestCount = it.getInt(it.getColumnIndexOrThrow("request_count"))
                        totalDuration = it.getDouble(it.getColumnIndexOrThrow("total_duration"))
                        appVersion = it.getString(it.getColumnIndexOrThrow("app_version"))
                    }.let { result.add(it) }
                }
            }
        } catch (e: Exception) {
            Logger.error("Failed to get session network requests.", e)
        }
        return result
    }

    /**
     * Uses the same placeholder-per-id pattern as deleteQueuedSessions. An empty list returns
     * before touching the database.
     */
    override fun deleteSessionNetworkRequests(ids: List<Int>) {
        if (ids.isEmpty()) return
        try {
            val placeholders = ids.joinToString(",") { "?" }
            writableDatabase.execSQL(
                "DELETE FROM session_network_requests WHERE id IN ($placeholders)",
                ids.map { it.toString() }.toTypedArray()
            )
        } catch (e: Exception) {
            Logger.error("Failed to delete session network requests.", e)
        }
    }

    companion object {
        @JvmStatic
        fun deleteDatabase(context: Context) {
            context.deleteDatabase("shake")
        }
    }
}
