/*
 * Turns the stored activity history rows back into one ActivityHistory. load walks the rows in the
 * order the DAO returns them, and one shared Gson instance parses each row's JSON. A row that
 * cannot be read is logged and left out, so the rest still load.
 */
package com.syvinor.shake.internal

import com.google.gson.Gson
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent.EventType
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent

/**
 * Rebuilds the stored activity history: each row's type names the event class its JSON is read
 * back into. It reads the database, so it must not run on the main thread.
 */
internal class ActivityHistoryLoader(private val database: ShakeDao) {

    private val gson = Gson()

    fun load(): ActivityHistory {
        val history = ActivityHistory()
        for (row in database.activityHistory) {
            try {
                val data = row.data
                // A row with a null type is skipped silently. A type string that is not an
                // EventType name makes valueOf throw IllegalArgumentException; the catch below
                // turns that into a logged, skipped row.
                when (EventType.valueOf(row.type ?: continue)) {
                    EventType.TOUCH -> history.addTouchEvent(gson.fromJson(data, TouchEvent::class.java))
                    EventType.NETWORK_REQUEST -> history.addNetworkRequest(gson.fromJson(data, NetworkRequest::class.java))
                    EventType.SYSTEM -> history.addSystemEvent(gson.fromJson(data, SystemEvent::class.java))
                    EventType.VIEW_CONTROLLER_HISTORY -> history.addActivityEvent(gson.fromJson(data, ActivityEvent::class.java))
                    EventType.LOG -> history.addLogEvent(gson.fromJson(data, CustomLogEvent::class.java))
                    EventType.NOTIFICATION -> history.addNotificationEvent(gson.fromJson(data, NotificationEventResource::class.java))
                    EventType.CONSOLE_LOG -> history.addConsoleLog(gson.fromJson(data, ConsoleLogEvent::class.java))
                }
            } catch (e: Exception) {
                // Catching Exception per row keeps one bad row from failing the whole load, so the
                // history lacks only that event.
                Logger.debug("Skipped an unreadable activity history event", e)
            }
        }
        return history
    }
}
