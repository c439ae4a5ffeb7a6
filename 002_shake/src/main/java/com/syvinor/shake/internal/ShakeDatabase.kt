/*
 * Keeps local state in one SQLite database and serves it through the ShakeDao operations for
 * activity history events, tickets, chat participants, chat messages and a user record. The
 * SQLiteOpenHelper callbacks build the schema: onCreate writes the final tables in one pass, while
 * onUpgrade runs numbered migration steps from the stored version up to DB_VERSION. Read methods
 * query a table and copy cursor rows into Db model objects, returning an empty list or null when a
 * query fails. Write methods change rows and then pass the matching dbObservables flow to
 * toggleFlow. The observe methods map those same flows to a fresh read, so a collector gets a new
 * snapshot each time its flow emits.
 */
package com.syvinor.shake.internal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbChatParticipant
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.utils.DBUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private const val DB_NAME = "shake"
/**
 * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
 * when it is higher. A schema change needs a new number, a new applyVxMigration step in onUpgrade,
 * and the same final shape built by onCreate for fresh files.
 */
private const val DB_VERSION = 14

/**
 * Wrapper for database.
 */
internal class ShakeDatabase(
    context: Context?,
    private val dbObservables: DbObservables
) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION), ShakeDao {

    /**
     * serializeNulls writes null fields as explicit JSON nulls instead of omitting them. This
     * instance encodes whole activity events into the data column and is handed to DBUtils for the
     * user metadata column in both directions.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * onConfigure runs whenever a connection is opened, before onCreate or onUpgrade, so
     * write-ahead logging is on for every path. Under WAL, readers on other connections keep
     * seeing the last committed state while a write transaction is open.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.enableWriteAheadLogging()
    }

    /**
     * Builds the latest schema in one pass, so no migration runs on a fresh file and the seven
     * event tables that V14 drops are never created. The tickets and chat_messages statements
     * already contain the last_activity, synced_read and read columns that older files only get
     * through migrations.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            createTicketsTable(db)
            createUsersTable(db)
            createBrandingTable(db)
            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createActivityHistoryTable(db)
        } catch (e: Exception) {
            Logger.debug("Failed to create database.", e)
        }
    }

    /**
     * Each step checks oldVersion itself, so only the steps newer than the stored version run, in
     * ascending order. For example, going from 12 to 14 runs V13 and V14, and going from 13
     * runs only V14. An exception is logged and rethrown, so the upgrade is rolled back and tried
     * again on the next open.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            applyV2Migration(db, oldVersion)
            applyV3Migration(db, oldVersion)
            applyV4Migration(db, oldVersion)
            applyV5Migration(db, oldVersion)
            applyV6Migration(db, oldVersion)
            applyV7Migration(db, oldVersion)
            applyV8Migration(db, oldVersion)
            applyV9Migration(db, oldVersion)
            applyV10Migration(db, oldVersion)
            applyV11Migration(db, oldVersion)
            applyV12Migration(db, oldVersion)
            applyV13Migration(db, oldVersion)
            applyV14Migration(db, oldVersion)
        } catch (e: Exception) {
            Logger.debug("Failed to upgrade database.", e)
            throw e
        }
    }

    private fun applyV2Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 2) {
            createNetworkRequestsTable(db)
        }
    }

    private fun applyV3Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 3) {
            createViewControllerHistoryTable(db)
        }
    }

    /**
     * V4 and V8 both call recreateTouchEventsTable, so a file older than version 4 drops and
     * recreates touch_events twice in one upgrade. Both runs leave an empty table, and V14 drops
     * it again.
     */
    private fun applyV4Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 4) {
            recreateTouchEventsTable(db)
        }
    }

    private fun applyV5Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 5) {
            createSystemEventsTable(db)
        }
    }

    private fun applyV6Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 6) {
            createLogEventsTable(db)
        }
    }

    private fun applyV7Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 7) {
            createNotificationEventsTable(db)
        }
    }

    private fun applyV8Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 8) {
            recreateTouchEventsTable(db)
        }
    }

    private fun applyV9Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 9) {
            createConsoleLogEventsTable(db)
        }
    }

    /**
     * For any version below 10, tickets is created here and then reshaped in the same upgrade. For
     * a file at 9, V10 creates it with seven columns, V11 recreates it with five, and V12 drops it
     * and creates it again with seven, leaving it empty.
     */
    private fun applyV10Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 10) {
            createTicketsTable(db)
            createUsersTable(db)
        }
    }

    private fun applyV11Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 11) {
            createBrandingTable(db)
            // Dropping tickets discards every stored ticket. The recreated table lacks
            // last_activity and synced_read until V12 recreates it again.
            recreateTicketsTableWithoutActivity(db)
        }
    }

    private fun applyV12Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 12) {
            // This DROP has no IF EXISTS, so tickets must already exist. From version 10 or 11 it
            // is the stored table; from below 10 it is the one V10 and V11 just created in this
            // upgrade. Every stored ticket is lost.
            db.execSQL("DROP TABLE tickets")
            createChatMessagesTable(db)
            createChatParticipantsTable(db)
            createTicketsTable(db)
        }
    }

    private fun applyV13Migration(db: SQLiteDatabase, oldVersion: Int) {
        // Only a version-12 table lacks the column: V12 itself creates chat_messages with it.
        if (oldVersion == 12) {
            // DEFAULT 1 makes rows stored before the upgrade read back as read = 1 rather than
            // NULL.
            db.execSQL("ALTER TABLE chat_messages ADD COLUMN read INTEGER DEFAULT 1")
        }
    }

    private fun applyV14Migration(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 14) {
            // The seven per-kind event tables are dropped and their rows are not copied into
            // activity_history, so all history recorded before the upgrade is discarded. None of
            // these DROPs use IF EXISTS, so each table must exist at this point.
            db.execSQL("DROP TABLE touch_events")
            db.execSQL("DROP TABLE network_requests")
            db.execSQL("DROP TABLE view_controller_history_events")
            db.execSQL("DROP TABLE system_events")
            db.execSQL("DROP TABLE log_events")
            db.execSQL("DROP TABLE console_log_events")
            db.execSQL("DROP TABLE notification_events")
            // This is the only create helper that uses IF NOT EXISTS, so it does not fail when the
            // table is already present.
            createActivityHistoryTable(db)
        }
    }

    private fun createNetworkRequestsTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE network_requests (id INTEGER PRIMARY KEY, method TEXT, " +
                "status_code TEXT, url TEXT, request_body TEXT, request_headers TEXT," +
                "response_body TEXT, response_headers TEXT," +
                "timestamp TEXT, duration FLOAT)",
        )
    }

    private fun createViewControllerHistoryTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE view_controller_history_events (id INTEGER PRIMARY KEY, " +
                "view_controller TEXT, method TEXT, timestamp TEXT)",
        )
    }

    /**
     * The drop comes before the create, so the old table must exist, and the new shape starts with
     * no rows.
     */
    private fun recreateTouchEventsTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE touch_events")
        db.execSQL(
            "CREATE TABLE touch_events (id INTEGER PRIMARY KEY," +
                "class_name TEXT,property TEXT,property_type TEXT,touch_type TEXT,timestamp TEXT)",
        )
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

    private fun createTicketsTable(db: SQLiteDatabase) {
        // id is the TEXT primary key that CONFLICT_REPLACE in insertTickets matches on. getTickets
        // sorts by last_activity, and getUnsyncedTickets filters on synced_read.
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT, last_activity TEXT, synced_read INTEGER)")
    }

    private fun createBrandingTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE branding (id TEXT PRIMARY KEY, color TEXT, slogan TEXT)")
    }

    private fun createUsersTable(db: SQLiteDatabase) {
        // id is an INTEGER PRIMARY KEY, so insertUser replaces the row with the same id. metadata
        // holds the JSON string produced by DBUtils.mapToJson.
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, synced INTEGER, user_id TEXT, end_user_id TEXT, metadata TEXT)")
    }

    private fun recreateTicketsTableWithoutActivity(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE tickets")
        db.execSQL("CREATE TABLE tickets (id TEXT PRIMARY KEY, screenshot TEXT, time TEXT, title TEXT, type TEXT)")
    }

    private fun createChatMessagesTable(db: SQLiteDatabase) {
        // id is the TEXT primary key that the message upserts replace on. read is present from
        // creation, matching what V13 adds to version-12 files.
        db.execSQL("CREATE TABLE chat_messages (id TEXT PRIMARY KEY, body TEXT, synced INTEGER, failed INTEGER, read INTEGER, ticket_id TEXT, timestamp TEXT, sender_id TEXT)")
    }

    private fun createChatParticipantsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE chat_participants (id TEXT PRIMARY KEY, name TEXT, role TEXT)")
    }

    private fun createActivityHistoryTable(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps ids rising and never reuses the ids of trimmed rows. timestamp and
        // type are NOT NULL, and data holds the whole event as JSON.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS activity_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                timestamp TEXT NOT NULL,
                type TEXT NOT NULL,
                data TEXT
            )
        """,
        )
    }

    /**
     * Returns every stored event with its JSON left undecoded in data. The query has no ORDER BY,
     * so SQLite decides the row order, and a caller that needs time order must sort. If reading a
     * row throws, the catch returns the events collected before that row.
     */
    override fun getActivityHistory(): List<DbActivityHistoryEvent> {
        checkNotOnMainThread()
        val activityEvents: MutableList<DbActivityHistoryEvent> = ArrayList()
        try {
            val db = writableDatabase
            val cursor = db.query(
                "activity_history",
                null,
                null,
                null,
                null,
                null,
                null,
            )

            cursor?.use {
                while (it.moveToNext()) {
                    val event = DbActivityHistoryEvent().apply {
                        // getColumnIndex returns -1 for a column the cursor lacks, and reading
                        // index -1 throws, which ends the loop in the catch.
                        id = it.getInt(it.getColumnIndex(ID))
                        data = it.getString(it.getColumnIndex(DATA))
                        type = it.getString(it.getColumnIndex(TYPE))
                        timestamp = it.getString(it.getColumnIndex(TIMESTAMP))
                    }
                    activityEvents.add(event)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get activity history events.", e)
        }
        return activityEvents
    }

    override fun clearActivityHistory() {
        try {
            writableDatabase.delete("activity_history", null, null)
        } catch (e: Exception) {
            Logger.debug("Failed to clear activity history.", e)
        }
    }

    /**
     * Events with a null or empty timestamp are skipped without notice. A null would violate the
     * NOT NULL column, and an empty value would sort as the oldest row during trimming.
     */
    override fun insertActivityEvent(activityHistoryEvent: ActivityHistoryEvent) {
        checkNotOnMainThread()
        if (activityHistoryEvent.timestamp.isNullOrEmpty()) {
            return
        }
        try {
            val values = ContentValues().apply {
                // The full event object is serialized, so data repeats the timestamp and type.
                // Those two values are also stored in their own columns for sorting and for the
                // NOT NULL checks.
                put(DATA, gson.toJson(activityHistoryEvent))
                put(TIMESTAMP, activityHistoryEvent.timestamp)
                put(TYPE, activityHistoryEvent.activityHistoryEventType.toString())
            }
            writableDatabase.insert("activity_history", null, values)

            // Trimming runs after every insert but in its own steps, not in a transaction with the
            // insert. A failed trim therefore leaves the new row in place.
            trimActivityHistory()
        } catch (e: Exception) {
            Logger.debug("Failed to insert a touch event.", e)
        }
    }

    private fun getActivityHistorySize(): Long {
        val db = readableDatabase
        // An aggregate query always yields one row, and on an empty table SUM gives NULL. LENGTH
        // on TEXT counts characters, so the total measures JSON characters, not bytes on disk.
        val query = """
        SELECT SUM(LENGTH(data))
        FROM activity_history
        """
        val cursor = db.rawQuery(query, null)
        val size: Long
        if (cursor.moveToFirst()) {
            size = cursor.getLong(0)
        } else {
            size = 0
        }
        cursor.close()
        return size
    }

    // Keeps the newest 1000 events, then drops the oldest ones until the stored data is at most 4 MB.
    private fun trimActivityHistory() {
        val db = writableDatabase
        try {
            // Sorting by the TEXT timestamp is chronological only while every timestamp uses one
            // lexically sortable format. For example, with 1,200 rows the subquery keeps the
            // newest 1,000 ids and the other 200 rows are deleted.
            val sql = """
            DELETE FROM activity_history
            WHERE id NOT IN (
                SELECT id
                FROM activity_history
                ORDER BY timestamp DESC
                LIMIT 1000
            )
        """
            db.execSQL(sql)
            // The size loop runs in one transaction on this thread, so each getActivityHistorySize
            // call sees the deletes made so far, and all of those deletes commit together.
            db.beginTransaction()
            try {
                var activityHistorySize = getActivityHistorySize()
                // 4194304 is 4 * 1024 * 1024. Each pass removes the single oldest row and sums
                // again. At a total of 4,200,000 with an oldest row of 10,000 characters, one pass
                // brings the total to 4,190,000 and the loop stops.
                while (activityHistorySize > 4194304) {
                    val deleteSql = """
                DELETE FROM activity_history
                WHERE id IN (
                    SELECT id
                    FROM activity_history
                    ORDER BY timestamp ASC
                    LIMIT 1
                )
            """
                    db.execSQL(deleteSql)
                    activityHistorySize = getActivityHistorySize();
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            // Failures are only logged. The transaction rolls back the size deletes, but the count
            // delete above ran outside it and stays committed.
            Log.w("DB", "Failed to trim activity history", e)
        }
    }

    /**
     * Returns the newest activity first. last_activity is TEXT, so the order is lexical, and rows
     * with NULL last_activity come last under DESC.
     */
    override fun getTickets(): List<DbTicket> {
        checkNotOnMainThread()
        val tickets = mutableListOf<DbTicket>()
        try {
            val db = writableDatabase
            db.query(
                "tickets",
                null,
                null,
                null,
                null,
                null,
                "$LAST_ACTIVITY DESC",
            )?.use {
                while (it.moveToNext()) {
                    val ticket = DbTicket().apply {
                        id = it.getString(it.getColumnIndex(ID))
                        screenshot = it.getString(it.getColumnIndex(SCREENSHOT))
                        time = it.getString(it.getColumnIndex(TIME))
                        title = it.getString(it.getColumnIndex(TITLE))
                        type = it.getString(it.getColumnIndex(TYPE))
                        lastActivity = it.getString(it.getColumnIndex(LAST_ACTIVITY))
                        syncedRead = it.getInt(it.getColumnIndex(SYNCED_READ))
                    }
                    tickets.add(ticket)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get tickets.", e)
        }
        return tickets
    }

    /**
     * Each emission of the tickets flow runs getTickets again in the collector's context, so every
     * signal costs a full blocking query.
     */
    override fun observeTickets(): Flow<List<DbTicket>> {
        return dbObservables.tickets().map { getTickets() }
    }

    /**
     * Returns the row whose primary key matches, or null either when no row matches or when the
     * query fails. Callers cannot tell those two cases apart.
     */
    override fun getTicket(ticketId: String): DbTicket? {
        var ticket: DbTicket? = null
        try {
            val db = writableDatabase
            val selection = "$ID = ?"
            val selectionArgs = arrayOf(ticketId)
            db.query("tickets", null, selection, selectionArgs, null, null, null)
                ?.use {
                    if (it.moveToNext()) {
                        ticket = DbTicket().apply {
                            id = it.getString(it.getColumnIndex(ID))
                            screenshot = it.getString(it.getColumnIndex(SCREENSHOT))
                            time = it.getString(it.getColumnIndex(TIME))
                            title = it.getString(it.getColumnIndex(TITLE))
                            type = it.getString(it.getColumnIndex(TYPE))
                            lastActivity = it.getString(it.getColumnIndex(LAST_ACTIVITY))
                            syncedRead = it.getInt(it.getColumnIndex(SYNCED_READ))
                        }
                    }
                }
        } catch (e: Exception) {
            Logger.debug("Failed to get ticket.", e)
        }
        return ticket
    }

    override fun observeTicket(ticketId: String): Flow<DbTicket?> {
        return dbObservables.tickets().map { getTicket(ticketId) }
    }

    /**
     * Selects tickets whose synced_read is 0, newest time first. The bound "0" is text, but SQLite
     * applies the column's INTEGER affinity to it, so it matches rows that store 0. Rows with NULL
     * synced_read are not returned.
     */
    override fun getUnsyncedTickets(): List<DbTicket> {
        checkNotOnMainThread()

        val tickets = mutableListOf<DbTicket>()
        try {
            val db = writableDatabase
            val selection = "$SYNCED_READ = ?"
            val selectionArgs = arrayOf("0")
            val orderBy = "$TIME DESC"
            db.query(
                "tickets",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
            )?.use {
                while (it.moveToNext()) {
                    val ticket = DbTicket().apply {
                        id = it.getString(it.getColumnIndex(ID))
                        screenshot = it.getString(it.getColumnIndex(SCREENSHOT))
                        time = it.getString(it.getColumnIndex(TIME))
                        title = it.getString(it.getColumnIndex(TITLE))
                        type = it.getString(it.getColumnIndex(TYPE))
                        lastActivity = it.getString(it.getColumnIndex(LAST_ACTIVITY))
                        syncedRead = it.getInt(it.getColumnIndex(SYNCED_READ))
                    }
                    tickets.add(ticket)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get unsynced tickets.", e)
        }
        return tickets
    }

    /**
     * Upserts the batch in one transaction. CONFLICT_REPLACE deletes any row with the same id and
     * inserts the new one, so every column comes from the passed object and a null field
     * overwrites a stored value. If any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back the whole batch.
     */
    override fun insertTickets(tickets: List<DbTicket>) {
        if (tickets.isEmpty()) {
            return
        }
        checkNotOnMainThread()
        // Kept nullable so the finally block can tell whether writableDatabase was ever obtained.
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            tickets.forEach {
                val values = ContentValues().apply {
                    put(ID, it.id)
                    put(SCREENSHOT, it.screenshot)
                    put(TIME, it.time)
                    put(TITLE, it.title)
                    put(TYPE, it.type)
                    put(LAST_ACTIVITY, it.lastActivity)
                    put(SYNCED_READ, it.syncedRead)
                }
                db.insertWithOnConflict("tickets", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.debug("Failed to insert tickets.", e)
        } finally {
            endTransactionSafely(db)
        }
        // Observers are notified only once the transaction has ended, because their re-query runs
        // on another connection and would not see an uncommitted batch.
        toggleFlow(dbObservables.tickets())
    }

    /**
     * An unknown ticketId updates zero rows without error, and the tickets flow is still
     * signalled.
     */
    override fun updateTicketLastActivity(ticketId: String, lastActivity: String) {
        checkNotOnMainThread()
        try {
            val values = ContentValues().apply {
                put(LAST_ACTIVITY, lastActivity)
            }
            val selection = "$ID = ?"
            val selectionArgs = arrayOf(ticketId)
            val db = writableDatabase
            db.update("tickets", values, selection, selectionArgs)
            toggleFlow(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.debug("Failed to update ticket last activity.", e)
        }
    }

    /**
     * ContentValues stores the Boolean as 1 or 0, so passing false makes the ticket match
     * getUnsyncedTickets again.
     */
    override fun updateSyncedState(ticketId: String, synced: Boolean) {
        checkNotOnMainThread()
        try {
            val values = ContentValues().apply {
                put(SYNCED_READ, synced)
            }
            val selection = "$ID = ?"
            val selectionArgs = arrayOf(ticketId)
            val db = writableDatabase
            db.update("tickets", values, selection, selectionArgs)
            toggleFlow(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.debug("Failed to update ticket read synced.", e)
        }
    }

    /**
     * Removes every ticket row but leaves the chat_messages rows that refer to those tickets.
     */
    override fun deleteAllTickets() {
        try {
            val db = writableDatabase
            db.delete("tickets", null, null)
            toggleFlow(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.debug("Failed to clear tickets.", e)
        }
    }

    override fun deleteTicket(ticketId: String) {
        deleteTickets(listOf(ticketId))
    }

    override fun deleteTickets(ticketIds: List<String>) {
        // Like insertTickets, an empty list touches nothing and notifies no one.
        if (ticketIds.isEmpty()) {
            return
        }
        checkNotOnMainThread()
        try {
            // Builds one placeholder per id, so ids are bound rather than spliced into the SQL.
            // For example, [a, b, c] gives "id IN (?,?,?)". SQLite caps the number of bound
            // parameters per statement, and a list past that cap makes the delete throw, which is
            // only logged.
            val placeholders = ticketIds.joinToString(",") { "?" }
            writableDatabase.delete("tickets", "$ID IN ($placeholders)", ticketIds.toTypedArray())
            toggleFlow(dbObservables.tickets())
        } catch (e: Exception) {
            Logger.debug("Failed to delete tickets.", e)
        }
    }

    /**
     * Returns all participants in the order SQLite scans them, or only the rows read before a
     * failing cursor read.
     */
    override fun getChatParticipants(): List<DbChatParticipant> {
        checkNotOnMainThread()
        val participants = mutableListOf<DbChatParticipant>()
        try {
            val db = writableDatabase
            val selection = null
            val selectionArgs = null
            db.query(
                "chat_participants",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
            )?.use {
                while (it.moveToNext()) {
                    val participant = DbChatParticipant().apply {
                        id = it.getString(it.getColumnIndex(ID))
                        name = it.getString(it.getColumnIndex(NAME))
                        role = it.getString(it.getColumnIndex(ROLE))
                    }
                    participants.add(participant)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get chat participants.", e)
        }
        return participants
    }

    override fun observeChatParticipants(): Flow<List<DbChatParticipant>> {
        return dbObservables.chatParticipants().map { getChatParticipants() }
    }

    /**
     * Uses the same upsert-in-one-transaction pattern as insertTickets, keyed on the participant
     * id. A failure rolls back the whole batch, and the flow is signalled after the transaction
     * ends either way.
     */
    override fun insertChatParticipants(chatParticipants: List<DbChatParticipant>) {
        if (chatParticipants.isEmpty()) {
            return
        }
        checkNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            chatParticipants.forEach {
                val values = ContentValues().apply {
                    put(ID, it.id)
                    put(NAME, it.name)
                    put(ROLE, it.role)
                }
                db.insertWithOnConflict(
                    "chat_participants",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.debug("Failed to insert chat participants.", e)
        } finally {
            endTransactionSafely(db)
        }
        toggleFlow(dbObservables.chatParticipants())
    }

    override fun deleteAllChatParticipants() {
        try {
            val db = writableDatabase
            db.delete("chat_participants", null, null)
            toggleFlow(dbObservables.chatParticipants())
        } catch (e: Exception) {
            Logger.debug("Failed to clear chat participants.", e)
        }
    }

    /**
     * Returns messages across every ticket, oldest first by the TEXT timestamp.
     * getChatMessagesForTicket differs only by its ticket_id filter.
     */
    override fun getAllChatMessages(): List<DbChatMessage> {
        checkNotOnMainThread()
        val messages = mutableListOf<DbChatMessage>()
        try {
            val db = writableDatabase
            val orderBy = "$TIMESTAMP ASC"
            db.query(
                "chat_messages",
                null,
                null,
                null,
                null,
                null,
                orderBy,
            )?.use {
                while (it.moveToNext()) {
                    val message = DbChatMessage().apply {
                        id = it.getString(it.getColumnIndex(ID))
                        body = it.getString(it.getColumnIndex(BODY))
                        synced = it.getInt(it.getColumnIndex(SYNCED))
                        failed = it.getInt(it.getColumnIndex(FAILED))
                        read = it.getInt(it.getColumnIndex(READ))
                        ticketId = it.getString(it.getColumnIndex(TICKET_ID))
                        timestamp = it.getString(it.getColumnIndex(TIMESTAMP))
                        senderId = it.getString(it.getColumnIndex(SENDER_ID))
                    }

                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get chat messages.", e)
        }
        return messages
    }

    override fun observeChatMessages(): Flow<List<DbChatMessage>> {
        return dbObservables.chatMessages().map { getAllChatMessages() }
    }

    override fun getChatMessagesForTicket(ticketId: String): List<DbChatMessage> {
        checkNotOnMainThread()
        val messages = mutableListOf<DbChatMessage>()
        try {
            val db = writableDatabase
            val selection = "$TICKET_ID = ?"
            val selectionArgs = arrayOf(ticketId)
            val orderBy = "$TIMESTAMP ASC"
            db.query(
                "chat_messages",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
            )?.use {
                while (it.moveToNext()) {
                    val message = DbChatMessage().apply {
                        id = it.getString(it.getColumnIndex(ID))
                        body = it.getString(it.getColumnIndex(BODY))
                        synced = it.getInt(it.getColumnIndex(SYNCED))
                        failed = it.getInt(it.getColumnIndex(FAILED))
                        read = it.getInt(it.getColumnIndex(READ))
                        this.ticketId = it.getString(it.getColumnIndex(TICKET_ID))
                        timestamp = it.getString(it.getColumnIndex(TIMESTAMP))
                        senderId = it.getString(it.getColumnIndex(SENDER_ID))
                    }

                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get chat messages.", e)
        }
        return messages
    }

    /**
     * Shares the chat-messages flow with every other message observer, so a write to any ticket's
     * messages also runs this query again.
     */
    override fun observeChatMessagesForTicket(ticketId: String): Flow<List<DbChatMessage>> {
        return dbObservables.chatMessages().map { getChatMessagesForTicket(ticketId) }
    }

    /**
     * Sets read = 1 on every message of the ticket, whoever sent it. A ticket with no messages
     * updates nothing but still signals the flow.
     */
    override fun markChatMessagesAsRead(ticketId: String) {
        checkNotOnMainThread()
        try {
            val values = ContentValues().apply {
                put(READ, 1)
            }
            val selection = "$TICKET_ID = ?"
            val selectionArgs = arrayOf(ticketId)
            val db = writableDatabase
            db.update("chat_messages", values, selection, selectionArgs)
            toggleFlow(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.debug("Failed to update chat message read.", e)
        }
    }

    /**
     * Looks up one message by primary key and returns null both when it is absent and when the
     * query fails. Unlike the list reads, it does not check for the main thread.
     */
    override fun getChatMessage(messageId: String): DbChatMessage? {
        var message: DbChatMessage? = null
        try {
            val db = writableDatabase
            val selection = "$ID = ?"
            val selectionArgs = arrayOf(messageId)
            db.query("chat_messages", null, selection, selectionArgs, null, null, null)
                ?.use {
                    if (it.moveToNext()) {
                        message = DbChatMessage().apply {
                            id = it.getString(it.getColumnIndex(ID))
                            body = it.getString(it.getColumnIndex(BODY))
                            synced = it.getInt(it.getColumnIndex(SYNCED))
                            failed = it.getInt(it.getColumnIndex(FAILED))
                            read = it.getInt(it.getColumnIndex(READ))
                            ticketId = it.getString(it.getColumnIndex(TICKET_ID))
                            timestamp = it.getString(it.getColumnIndex(TIMESTAMP))
                            senderId = it.getString(it.getColumnIndex(SENDER_ID))
                        }
                    }
                }
        } catch (e: Exception) {
            Logger.debug("Failed to get chat message.", e)
        }
        return message
    }

    /**
     * Upserts the batch in one transaction keyed on message id. The chat-messages flow is
     * signalled after the transaction ends, even when the batch was rolled back.
     */
    override fun insertChatMessages(chatMessages: List<DbChatMessage>) {
        if (chatMessages.isEmpty()) {
            return
        }
        checkNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            chatMessages.forEach {
                val values = ContentValues().apply {
                    put(ID, it.id)
                    put(BODY, it.body)
                    put(SYNCED, it.synced)
                    put(FAILED, it.failed)
                    put(READ, it.read)
                    put(TICKET_ID, it.ticketId)
                    put(TIMESTAMP, it.timestamp)
                    put(SENDER_ID, it.senderId)
                }
                db.insertWithOnConflict(
                    "chat_messages",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE,
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.debug("Failed to insert chat messages.", e)
        } finally {
            endTransactionSafely(db)
        }
        toggleFlow(dbObservables.chatMessages())
    }

    /**
     * Single-row upsert with no explicit transaction. The flow is signalled inside the try, so
     * unlike insertChatMessages a failed insert signals nothing.
     */
    override fun insertChatMessage(chatMessage: DbChatMessage) {
        try {
            val values = ContentValues().apply {
                put(ID, chatMessage.id)
                put(BODY, chatMessage.body)
                put(SYNCED, chatMessage.synced)
                put(FAILED, chatMessage.failed)
                put(READ, chatMessage.read)
                put(TICKET_ID, chatMessage.ticketId)
                put(TIMESTAMP, chatMessage.timestamp)
                put(SENDER_ID, chatMessage.senderId)
            }
            val db = writableDatabase
            db.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE,
            )
            toggleFlow(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.debug("Failed to insert chat message.", e)
        }
    }

    /**
     * Deletes the row with messageIdToDelete and inserts newMessage in one transaction, so the new
     * row may carry a different id. After commit, readers never see both rows or neither. If
     * either step throws, both are rolled back and the old message stays. When both ids are equal,
     * the result is a plain replace.
     */
    override fun updateChatMessage(messageIdToDelete: String, newMessage: DbChatMessage) {
        checkNotOnMainThread()
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            db.beginTransaction()
            db.delete(
                "chat_messages",
                "$ID = ?",
                arrayOf(messageIdToDelete),
            )
            val values = ContentValues().apply {
                put(ID, newMessage.id)
                put(BODY, newMessage.body)
                put(SYNCED, newMessage.synced)
                put(FAILED, newMessage.failed)
                put(READ, newMessage.read)
                put(TICKET_ID, newMessage.ticketId)
                put(TIMESTAMP, newMessage.timestamp)
                put(SENDER_ID, newMessage.senderId)
            }
            // writableDatabase returns the helper's already open database, the same object as db,
            // so this insert joins the transaction begun above.
            writableDatabase.insertWithOnConflict(
                "chat_messages",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE,
            )
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.debug("Failed to insert console log events.", e)
        } finally {
            endTransactionSafely(db)
        }
        toggleFlow(dbObservables.chatMessages())
    }

    override fun deleteAllChatMessages() {
        try {
            val db = writableDatabase
            db.delete("chat_messages", null, null)
            toggleFlow(dbObservables.chatMessages())
        } catch (e: Exception) {
            Logger.debug("Failed to clear chat messages.", e)
        }
    }

    /**
     * Returns only the first row SQLite yields from users, with no ordering. insertUser replaces
     * by id, so rows with different ids can coexist, and this still returns just one of them.
     */
    override fun getUser(): DbUser? {
        var user: DbUser? = null
        try {
            val db = writableDatabase
            val orderBy = null
            db.query("users", null, null, null, null, null, orderBy)?.use {
                if (it.moveToNext()) {
                    user = DbUser().apply {
                        id = it.getInt(it.getColumnIndex(ID))
                        userId = it.getString(it.getColumnIndex(USER_ID))
                        endUserId = it.getString(it.getColumnIndex(END_USER_ID))
                        metadata = DBUtils.jsonToMap(gson, it.getString(it.getColumnIndex(METADATA)))
                        // Only a stored 1 maps to true; 0 or any other number reads as false.
                        isSynced = it.getInt(it.getColumnIndex(SYNCED)) == 1
                    }
                }
            }
        } catch (e: Exception) {
            Logger.debug("Failed to get user.", e)
        }
        return user
    }

    override fun observeUser(): Flow<DbUser?> {
        return dbObservables.user().map { getUser() }
    }

    /**
     * Writes isSynced as 1 or 0 to match the == 1 check in getUser, and writes metadata as the
     * JSON that DBUtils.jsonToMap reads back.
     */
    override fun insertUser(user: DbUser) {
        try {
            val values = ContentValues().apply {
                put(ID, user.id)
                put(USER_ID, user.userId)
                put(END_USER_ID, user.endUserId)
                put(METADATA, DBUtils.mapToJson(gson, user.metadata))
                put(SYNCED, if (user.isSynced) 1 else 0)
            }
            writableDatabase.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            toggleFlow(dbObservables.user())
        } catch (e: Exception) {
            Logger.debug("Failed to insert user.", e)
        }
    }

    /**
     * Deletes every user row, not only the one getUser returns.
     */
    override fun deleteUser() {
        try {
            val db = writableDatabase
            db.delete("users", null, null)
            toggleFlow(dbObservables.user())
        } catch (e: Exception) {
            Logger.debug("Failed to delete user.", e)
        }
    }

    /**
     * db is null when writableDatabase threw before it was assigned. endTransaction also throws if
     * beginTransaction never ran. That error is logged here so it does not escape the finally
     * block, and the caller still reaches its toggleFlow call.
     */
    private fun endTransactionSafely(db: SQLiteDatabase?) {
        try {
            db?.endTransaction()
        } catch (e: Exception) {
            Logger.debug("Failed to end transaction.", e)
        }
    }

    /**
     * Logs when the calling thread owns the main Looper but never throws, so the database call
     * still runs on that thread. Threads without a Looper get null from myLooper and pass the
     * check.
     */
    private fun checkNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.debug("Calling database on main thread!")
        }
    }

    /**
     * Column names are shared across tables. ID names the key of every table, TYPE appears in
     * tickets and activity_history, SYNCED in users and chat_messages, and TIMESTAMP in
     * chat_messages and activity_history. The CREATE statements spell these names literally, so
     * renaming a constant does not change the schema and the reads and writes then stop matching
     * it.
     */
    companion object {
        const val METADATA = "metadata"
        const val END_USER_ID = "end_user_id"
        const val USER_ID = "user_id"
        const val SYNCED = "synced"
        const val ROLE = "role"
        const val NAME = "name"
        const val SENDER_ID = "sender_id"
        const val TIMESTAMP = "timestamp"
        const val TICKET_ID = "ticket_id"
        const val READ = "read"
        const val FAILED = "failed"
        const val BODY = "body"
        const val SYNCED_READ = "synced_read"
        const val TYPE = "type"
        const val TITLE = "title"
        const val TIME = "time"
        const val SCREENSHOT = "screenshot"
        const val DATA = "data"
        const val ID = "id"
        const val LAST_ACTIVITY = "last_activity"
    }
}
