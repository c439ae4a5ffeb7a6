package com.syvinor.shake.internal

import android.app.Application
import android.os.Looper
import com.syvinor.shake.ShakeInfo
import com.syvinor.shake.StandIn
import com.syvinor.shake.internal.domain.models.ShakeReport
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The SDK's app, user and chat parts joined as Shake.start joins them, talking to the backend
 * stand-in under an API key of their own.
 */
internal class UserChatGraph {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A fresh key per graph keeps each test's backend users, apps and tickets apart, since the
     * lookups below match on this key.
     */
    val key = "key-" + UUID.randomUUID()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so the SDK state is set
     * before the database, locator and API below are built.
     */
    init {
        StandIn.url
        SdkState.setApplication(app)
        SdkState.setBundleId(app.packageName)
        SdkState.setApiKey(key)
        SdkState.setShakeInfo(ShakeInfo().apply { platform = "Android" })
        PreferenceStore.putString(app, "app_uuid", "device-1")
    }

    val db = ShakeDatabase(app, DbObservables())
    /**
     * Also registered globally, so code that looks the locator up gets this instance.
     */
    val locator = ServiceLocator(app).also { ComponentRegistry.setServiceLocator(it) }
    val api = ShakeApiProvider.getApi()
    val tickets = TicketRepositoryImpl(db, api, TicketDataMapper(TimeAgoFormatter()))
    val users = UserRepositoryImpl(db, api, UserMapper(), locator)
    val fetchTickets = FetchTicketsUseCase(locator, tickets, users, ChatNotificationHandler(app, users))
    val socket = ChatWebSocket(StandIn.url, FetchTicketsOnEventListener(fetchTickets), SocketReconnectListener(fetchTickets))
    val connectChat = ConnectChatSocketUseCase(socket, users, locator)
    val unregister = UnregisterUserUseCase(users, tickets, locator, DisconnectChatUseCase(socket, users), ChatNotificationCanceler(app))
    val syncUser = SyncUserUseCase(users, connectChat, fetchTickets)
    val userSyncManager = UserSyncManager(
        RegisterUserUseCase(users, unregister, syncUser),
        UpdateUserMetadataUseCase(users, syncUser),
        UpdateUserIdUseCase(users, syncUser),
        syncUser,
        unregister
    )
    val appInitializer = AppInitializer(AppRegistrar(api), userSyncManager)
    val tokenUpdater = TokenUpdater(locator, syncUser)

    /** Registers the user and waits for the server id the backend gave it. */
    fun registerUser(endUserId: String): String {
        userSyncManager.registerUser(RegisterUserUseCase.RegisterUserParams(endUserId))
        // Waits for this end user's own non-empty server id, so an id still stored for an earlier
        // user is never returned.
        return eventually("server id") { db.getUser()?.takeIf { it.endUserId == endUserId }?.userId?.takeIf { it.isNotEmpty() } }
    }

    /** The backend's user with this id, or its only user under this graph's key. */
    fun backendUser(id: String? = null): JSONObject? = StandIn.state().getJSONArray("users").objects()
        .firstOrNull { it.getString("key") == key && (id == null || it.getString("id") == id) }

    fun backendTicket(id: String): JSONObject? = StandIn.state().getJSONArray("tickets").objects().firstOrNull { it.getString("id") == id }

    fun backendApp(): JSONObject? = StandIn.state().getJSONArray("apps").objects().firstOrNull { it.getString("api_key") == key }

    fun isSocketConnected(userId: String) =
        StandIn.state().getJSONArray("sockets").objects().any { it.optString("app_user_id") == userId }

    /** Opens a chat ticket on the backend, as a chat started from the app does, and returns its id. */
    fun startChat(userId: String, message: String): String {
        val report = ShakeReport(reportType = "manual", userReported = true, userId = userId)
        report.chatMessage = message
        // The double bang makes a null call or an empty body fail the test at once.
        val body = tickets.createReportCall(report)!!.execute().body()!!.string()
        return JSONObject(body).getString("id")
    }

    fun close() = socket.disconnect()
}

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** Runs the main looper and checks again until [check] gives a value, for up to 15 s. */
internal fun <T : Any> eventually(what: String, check: () -> T?): T {
    // The check runs at least once before the deadline is looked at, so a value already present
    // never times out.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // Work posted to the main looper only runs when idled, so each pass drains it before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(50)
    }
}
