package com.syvinor.shake.internal

import com.syvinor.shake.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * App registration and the app user, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class UsersTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own graph.
     */
    private val g = UserChatGraph()

    /**
     * Runs after every test, including failing ones, so no graph stays open.
     */
    @After
    fun tearDown() = g.close()

    @Test
    fun appRegistrationSendsTheKeyAndHeadersThenSyncsTheWaitingUser() {
        // The user exists before registration, so the initializer has an unsynced user waiting to
        // send.
        runBlocking { g.users.createUser("jane") }

        g.appInitializer.execute(null)

        val app = eventually("registered app") { g.backendApp() }
        assertEquals(g.app.packageName, app.getString("bundle_id"))
        assertEquals("Android", app.getString("os"))
        assertEquals("Android", app.getString("platform"))
        assertEquals("17.2.2", app.getString("sdk_version"))
        assertEquals("device-1", app.getJSONArray("device_ids").getString(0))
        eventually("synced user") { g.backendUser() }
    }

    @Test
    fun registeredUserReachesTheBackendWithItsMetadataKeepsItsServerIdAndConnectsTheChat() {
        // The metadata update may reach the backend in a later request than the registration, so
        // the wait below checks for the plan field rather than just any user.
        g.userSyncManager.registerUser(RegisterUserUseCase.RegisterUserParams("jane"))
        g.userSyncManager.updateUserMetadata(UpdateUserMetadataUseCase.Params(mapOf("plan" to "pro")))

        val user = eventually("metadata on the backend") {
            g.backendUser()?.takeIf { it.getJSONObject("metadata").optString("plan") == "pro" }
        }
        assertEquals("jane", user.getString("end_user_id"))
        // The local user's userId must end up equal to the server-assigned id once it is marked
        // synced.
        val local = eventually("synced local user") { g.db.getUser()?.takeIf { it.isSynced } }
        assertEquals(user.getString("id"), local.userId)
        assertEquals(mapOf("plan" to "pro"), local.metadata)
        // takeIf turns false into null, so eventually keeps waiting until the socket is connected.
        eventually("chat socket") { g.isSocketConnected(local.userId!!).takeIf { it } }
    }

    @Test
    fun idAndPushTokenUpdatesReachTheBackendAndAnIdHeldByAnotherUserOnlyStaysLocal() {
        val takenId = g.registerUser("taken")
        // Registering another id replaces the stored user.
        val id = g.registerUser("jane")
        assertTrue(id != takenId)

        g.userSyncManager.updateUserId(UpdateUserIdUseCase.Params("jane-2"))
        eventually("new id") { g.backendUser(id)?.takeIf { it.getString("end_user_id") == "jane-2" } }
        g.tokenUpdater.execute(TokenUpdater.Params("push-1"))
        eventually("push token") { g.backendUser(id)?.takeIf { it.getJSONArray("device_tokens").toString() == "[\"push-1\"]" } }

        // The id "taken" already belongs to another backend user, so the change is kept locally
        // and marked synced while the backend record keeps "jane-2".
        g.userSyncManager.updateUserId(UpdateUserIdUseCase.Params("taken"))
        eventually("conflict marked synced") { g.db.getUser()?.takeIf { it.endUserId == "taken" && it.isSynced } }
        assertEquals("jane-2", g.backendUser(id)!!.getString("end_user_id"))
    }

    @Test
    fun metadataOverTheSizeLimitIsNeitherStoredNorSent() {
        // runBlocking is needed because these calls are suspend functions.
        runBlocking {
            g.users.createUser("jane")
            UpdateUserMetadataUseCase(g.users, g.syncUser)
                .execute(UpdateUserMetadataUseCase.Params(mapOf("blob" to "x".repeat(51_200))))
        }

        assertTrue(g.db.getUser()!!.metadata.isEmpty())
        assertFalse(g.db.getUser()!!.isSynced)
    }

    @Test
    fun unregisterRemovesTheLocalUserAndItsTicketsAndDetachesThePushToken() {
        val id = g.registerUser("jane")
        g.tokenUpdater.execute(TokenUpdater.Params("push-1"))
        eventually("push token") { g.backendUser(id)?.takeIf { it.getJSONArray("device_tokens").length() == 1 } }
        eventually("chat socket") { g.isSocketConnected(id).takeIf { it } }
        val ticketId = g.startChat(id, "Hello")
        // The fetch time is set, and the messages stored, only once the socket event has led to a
        // ticket fetch.
        eventually("ticket fetched on the socket event") {
            g.locator.ticketsFetchTimeStore.getTicketsFetchTime()?.takeIf { g.db.getChatMessagesForTicket(ticketId).isNotEmpty() }
        }

        g.userSyncManager.unregisterUser()

        eventually("detached token") { g.backendUser(id)?.takeIf { it.getJSONArray("device_tokens").length() == 0 } }
        eventually("cleared fetch time") { (g.locator.ticketsFetchTimeStore.getTicketsFetchTime() == null).takeIf { it } }
        assertNull(g.db.getUser())
        assertTrue(g.db.getTickets().isEmpty())
        assertTrue(g.db.getChatMessagesForTicket(ticketId).isEmpty())
        // After unregistering, the socket also has to close.
        eventually("closed chat socket") { (!g.isSocketConnected(id)).takeIf { it } }
    }

    @Test
    fun chatDisconnectedWhileStillConnectingStaysClosed() {
        // Disconnecting right after connect. The 1.5-second sleep gives a pending connection time
        // to complete, and the check shows it never does.
        g.socket.connect("early")
        g.socket.disconnect()
        Thread.sleep(1_500)
        assertFalse(g.isSocketConnected("early"))
    }

    @Test
    fun invalidKeyIsRememberedAndLaterCallsAreRefusedButTheAppCheck() {
        StandIn.post("control/keys/${g.key}", """{"state":"invalid"}""")
        assertFalse(runBlocking { AppRegistrar(g.api).registerApp() })
        assertTrue(SdkState.isApiKeyInvalid())

        // Even after the key is valid again, the remembered flag blocks the user sync, while
        // registerApp still runs and succeeds.
        StandIn.post("control/keys/${g.key}", """{"state":"valid"}""")
        runBlocking {
            g.users.createUser("jane")
            g.syncUser.execute(null)
        }

        assertNull(g.backendUser())
        assertTrue(g.db.getUser()!!.userId.isNullOrEmpty())
        assertTrue(runBlocking { AppRegistrar(g.api).registerApp() })
    }
}
