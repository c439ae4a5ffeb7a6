package com.syvinor.shake.internal

import android.content.Context
import android.net.Uri
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.Session
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo
import com.syvinor.shake.internal.helpers.BackgroundObserver
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages session lifecycle — creation, heartbeat, sync, and app foreground/background transitions.
 *
 * Sessions are automatically continued across app restarts if the last heartbeat was
 * within [SESSION_EXPIRATION] ago and no end reason was stored. Otherwise the previous
 * session is closed and a new one is created.
 */
class SessionTracker(
    private val context: Context,
    private val deviceInfo: DeviceInfo,
    private val sessionRepository: SessionRepository,
    private val featureFlagProvider: FeatureFlagProvider,
    private val userRepository: UserRepository,
) : SessionLifecycle {

    /**
     * SupervisorJob keeps a failed network-request insert from cancelling the scope and with it
     * the heartbeat loop; work runs on IO because every step touches preferences or the
     * repository.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var sessionJob: Job? = null
    private val backgroundObserver = BackgroundObserver()

    // Guards against starting the tracker more than once
    @Volatile
    private var tracking = false

    /**
     * Starts session tracking: begins the heartbeat loop and observes app lifecycle events.
     */
    fun start() {
        if (tracking) return
        if (!featureFlagProvider.isSessionsEnabled()) {
            Logger.log("[Sessions] Tracker start skipped — sessions disabled")
            return
        }
        tracking = true
        startSessionLoop()
        backgroundObserver.addListener(this)
        backgroundObserver.start()

    }

    /**
     * Continues or creates a session, then runs the heartbeat loop.
     *
     * Flow:
     * 1. Check if the last session is still alive (last heartbeat < [SESSION_EXPIRATION] ago) -> if yes, continue it
     * 2. If expired, finalize it (sets end_reason, ended_at, duration) or delete if too short
     * 3. Sync any unsynced data (only when there was a previous session)
     * 4. Create a new session if no active one
     * 5. Write heartbeat timestamp every [heartbeatIntervalSeconds]
     */
    fun startSessionLoop() {
        if (!featureFlagProvider.isSessionsEnabled()) return
        // A non-null job means a loop is already running; onResume can arrive while it runs, and a
        // second loop would write heartbeats twice and could create a second session.
        if (sessionJob != null) return
        sessionJob = scope.launch {
            try {
                var continuing = false

                val now = System.currentTimeMillis()

                val currentSessionId = PreferenceStore.getString(context, SESSION_ID_KEY)
                if (currentSessionId.isNotEmpty()) {
                    val startMillis = PreferenceStore.getLong(context, SESSION_START_TIME_KEY)
                    val lastHeartbeatMillis = PreferenceStore.getLong(context, SESSION_LAST_HEARTBEAT_KEY)
                    val endReason = PreferenceStore.getString(context, SESSION_END_REASON_KEY).ifEmpty { null }
                    val timeSinceLastHeartbeat = now - lastHeartbeatMillis

                    // All three must hold to continue: no stored end reason, a heartbeat was ever
                    // written, and it is under five minutes old. For example, a heartbeat 4 min
                    // ago continues the session, while one 6 min ago closes it.
                    if (endReason == null && lastHeartbeatMillis > 0 && timeSinceLastHeartbeat < SESSION_EXPIRATION) {
                        // Session is still alive, continue recording it
                        continuing = true
                        Logger.log("[Sessions] Continuing session $currentSessionId (last heartbeat ${timeSinceLastHeartbeat / 1000}s ago)")
                    } else {
                        // Session expired — final heartbeat timestamp gives us session duration
                        if (lastHeartbeatMillis > startMillis || endReason != null) {
                            // Clamped at zero so a heartbeat older than the start time cannot
                            // produce a negative duration.
                            val durationMillis = (lastHeartbeatMillis - startMillis).coerceAtLeast(0L)
                            // Short sessions are dropped only when they ended by expiry; a stored
                            // end reason always leads to a close, whatever the duration.
                            if (endReason == null && durationMillis <= featureFlagProvider.getMinSessionDuration()) {
                                // Really short, delete it instead of closing.
                                Logger.log("[Sessions] Discarding short session $currentSessionId — duration $durationMillis")
                                sessionRepository.delete(currentSessionId)
                            } else {
                                val reason = endReason
                                val durationText = durationMillis
                                val lastHeartbeatDate = lastHeartbeatMillis
                                // The end time is the last heartbeat, not now, so time spent with
                                // the app closed is not counted.
                                val endedAt = TimestampFormatter.format(lastHeartbeatDate)
                                Logger.log("[Sessions] Closing session $currentSessionId — duration $durationText, endReason: $reason")
                                sessionRepository.close(currentSessionId, durationMillis, endedAt, reason)
                            }
                        }
                        // Cleared on every expiry path so a stale reason cannot force the next
                        // session closed.
                        PreferenceStore.putString(context, SESSION_END_REASON_KEY, "")
                    }

                    // Sync pending session records
                    syncSession(now)
                } else {
                    Logger.log("[Sessions] No previous session found")
                }

                // Create a new session only if we're not continuing the existing one
                if (!continuing) {
                    val sessionId = UUID.randomUUID().toString()

                    Logger.log("[Sessions] Starting new session $sessionId")
                    val startDateString = TimestampFormatter.format(now)
                    sessionRepository.insert(createSession(sessionId, startDateString))

                    // The id and start time are stored only after the insert, so a failed insert
                    // leaves the old id in place for the next launch.
                    PreferenceStore.putString(context, SESSION_ID_KEY, sessionId)
                    PreferenceStore.putLong(context, SESSION_START_TIME_KEY, now)
                }

                // Loops until the job is cancelled; cancellation surfaces from delay and lands in
                // the catch below.
                while (true) {
                    Logger.log("[Sessions] Heartbeat — session ${PreferenceStore.getString(context, SESSION_ID_KEY)}")
                    PreferenceStore.putLong(context, SESSION_LAST_HEARTBEAT_KEY, System.currentTimeMillis())
                    // The interval is read each turn, so a changed flag value takes effect on the
                    // next heartbeat.
                    delay(featureFlagProvider.getHeartbeatIntervalSeconds() * 1000L)
                }
            } catch (e: Exception) {
                Logger.log("[Sessions] Session tracking stopped", e)
            }
        }
    }

    /**
     * Stops the heartbeat loop and updates the last heartbeat timestamp
     */
    fun stop() {
        sessionJob?.cancel()
        sessionJob = null
        // Writing a heartbeat on stop starts the five-minute expiry window from the moment the app
        // paused.
        PreferenceStore.putLong(context, SESSION_LAST_HEARTBEAT_KEY, System.currentTimeMillis())
    }

    /**
     * Syncs session data if the sync interval has passed.
     */
    private suspend fun syncSession(now: Long) {
        val lastSyncMillis = PreferenceStore.getLong(context, SESSION_LAST_SYNC_KEY)
        val timeSince = now - lastSyncMillis
        // A negative stored value forces a sync. The interval is 30 min, so a last sync 29 min ago
        // is skipped with 1.0 min remaining.
        if (lastSyncMillis < 0 || timeSince >= SESSION_SYNC_INTERVAL) {
            Logger.log("[Sessions] Sync triggered (last sync ${(now - lastSyncMillis) / 1000 / 60} min ago)")
            sessionRepository.sync()
            PreferenceStore.putLong(context, SESSION_LAST_SYNC_KEY, now)
        } else {
            val remaining = SESSION_SYNC_INTERVAL - timeSince
            Logger.log("[Sessions] Sync skipped — ${remaining / 60000.0} min until next eligible sync")
        }
    }

    private fun createSession(id: String, startDate: String): Session {
        val userId = userRepository.getUser()?.userId

        return Session(
            userId = userId,
            sessionId = id,
            startDate = startDate,
            device = deviceInfo.device,
            os = deviceInfo.osVersion,
            timeZone = deviceInfo.timeZone,
            locale = deviceInfo.locale,
            appVersion = deviceInfo.appVersion,
            orientation = deviceInfo.orientation,
            screenWidth = deviceInfo.screenWidth,
            screenHeight = deviceInfo.screenHeight,
            networkType = deviceInfo.networkType,
            authentication = deviceInfo.authentication,
            anonymousId = SessionDeviceIds.get(),
        )
    }

    // SessionLifecycle

    override fun onResume() {
        startSessionLoop()
    }

    override fun onPause() {
        stop()
    }

    /**
     * Stores a network request associated with the current session.
     * @param networkRequest The captured network request to store.
     */
    fun recordNetworkRequest(networkRequest: NetworkRequest) {
        scope.launch {
            try {
                // Query and fragment are removed before storing, so only scheme, host and path are
                // kept.
                val strippedUrl = Uri.parse(networkRequest.url)
                    .buildUpon()
                    .clearQuery()
                    .fragment(null)
                    .build()
                    .toString()
                sessionRepository.insertNetworkRequest(
                    url = strippedUrl,
                    method = networkRequest.method,
                    statusCode = networkRequest.statusCode,
                    durationMs = networkRequest.duration,
                    appVersion = deviceInfo.appVersion
                )
            } catch (e: Exception) {
                Logger.log("[Sessions] Failed to insert session network request", e)
            }
        }
    }

    companion object {
        private const val SESSION_ID_KEY = "shake_session_id"
        private const val SESSION_START_TIME_KEY = "shake_session_start_time"
        private const val SESSION_LAST_HEARTBEAT_KEY = "shake_session_last_heartbeat"
        private const val SESSION_END_REASON_KEY = "shake_session_end_reason"
        private const val SESSION_LAST_SYNC_KEY = "shake_session_last_sync"

        // Minimum time between two syncs, in milliseconds
        private const val SESSION_SYNC_INTERVAL = 30 * 60 * 1000L

        /** If last heartbeat is within this window (in milliseconds), session is still considered active. */
        private const val SESSION_EXPIRATION = 5 * 60 * 1000L
    }
}
