/*
 * Turns database session and network-request rows into domain models. Sessions whose device data
 * is missing or cannot be parsed are dropped.
 */
package com.syvinor.shake.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.data.db.models.DbSession
import com.syvinor.shake.internal.data.db.models.DbSessionNetworkRequest
import com.syvinor.shake.internal.domain.models.Session
import com.syvinor.shake.internal.domain.models.SessionNetworkRequest

class SessionMapper {
    /**
     * Only fields marked with Gson's Expose annotation are read from the device data JSON, and
     * other fields are ignored while parsing.
     */
    private val gson: Gson = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()

    fun mapSession(dbSession: DbSession): Session? {
        val deviceData = dbSession.deviceData ?: return null
        return try {
            val session = gson.fromJson(deviceData, Session::class.java)
            // The timing fields come from the database row, not the JSON, and a null duration
            // becomes 0.
            session.copy(
                duration = dbSession.sessionDuration ?: 0,
                startedAt = dbSession.startedAt,
                endedAt = dbSession.endedAt,
                endReason = dbSession.endReason
            )
        } catch (e: Exception) {
            // Returning null here lets mapSessions skip this row without failing the whole list.
            Logger.error("Failed to deserialize session ${dbSession.sessionId}, skipping.", e)
            null
        }
    }

    fun mapSessions(dbSessions: List<DbSession>): List<Session> =
        dbSessions.mapNotNull { mapSession(it) }

    /**
     * The division runs before toFloat, and a zero count gives 0 instead of dividing by zero; for
     * example, a total of 250 over 2 requests gives 125.
     */
    fun mapNetworkRequest(req: DbSessionNetworkRequest): SessionNetworkRequest =
        SessionNetworkRequest(
            req.method,
            req.url,
            req.statusCode,
            if (req.requestCount > 0) (req.totalDuration / req.requestCount).toFloat() else 0f,
            req.requestCount,
            req.appVersion
        )

    fun mapNetworkRequests(reqs: List<DbSessionNetworkRequest>): List<SessionNetworkRequest> =
        reqs.map { mapNetworkRequest(it) }
}
