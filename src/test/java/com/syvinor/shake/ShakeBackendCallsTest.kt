/*
 * Calls Shake's reporting, metadata, user and chat APIs the way a host would, and reads what
 * StandIn received to check each call's effect. All tests share one SDK start: the companion flag
 * guards Shake.start, and app reads the SDK's own application, so files are written where the
 * started SDK looks. Each test waits on StandIn's lists rather than on the SDK. settle drains the
 * SDK's background sends after every test so that one test's traffic doesn't spill into the next,
 * and tests that change shared settings put them back in finally.
 */
package com.syvinor.shake

import android.os.AsyncTask
import com.syvinor.shake.chat.UnreadChatMessagesListener
import com.syvinor.shake.internal.SdkState
import com.syvinor.shake.report.ShakeFile
import com.syvinor.shake.report.ShakeReportData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor

/**
 * Jobs 7, 12, 13 and 14: the host's calls that only talk to the backend, against one SDK started
 * once for the class, as in one app process. No test here needs the host's screens.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeBackendCallsTest {

    companion object {
        /**
         * Kept in the companion so it outlives the per-test instance; it makes start call
         * Shake.start only for the first test.
         */
        private var started = false
    }

    /**
     * The SDK's stored application, which stays the first test's one rather than the fresh one
     * Robolectric builds for each later test.
     */
    private val app get() = SdkState.getApplication()

    @Before
    fun start() {
        // Robolectric gives each test a fresh device state; the SDK keeps the first test's app.
        device()
        if (!started) Shake.start(RuntimeEnvironment.getApplication(), "calls-key")
        started = true
    }

    /**
     * Lets the SDK finish what it is sending: Robolectric drops the main thread's pending work
     * between tests, which a running app would still do.
     */
    @After
    fun settle() {
        // AsyncTask's shared pool; the lambda gives null while any task runs or waits in its
        // queue.
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        waitFor("sending to finish") { (pool.activeCount == 0 && pool.queue.isEmpty()).takeIf { it } }
        // Then runs what those tasks posted to the main thread.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Matches on the file's own name, such as app.log, not on the label given to ShakeFile.
     */
    private fun filesNamed(name: String) = received("files").filter { it.getString("name") == name }

    /**
     * Finds a user record StandIn received that passes check; with an id given it must also be
     * that record, so later calls are checked on the same user.
     */
    private fun user(id: String? = null, check: (JSONObject) -> Boolean) = waitFor("user") {
        received("users").firstOrNull { (id == null || it.getString("id") == id) && check(it) }
    }

    @Test
    fun silentReportSendsItsDescriptionAndFiles() {
        val log = File(app.filesDir, "app.log").apply { writeText("app log") }

        Shake.silentReport("Silent one", ShakeReportData { listOf(ShakeFile("app log", log)) }, ShakeReportConfiguration())

        val report = waitForReport("Silent one")
        assertEquals("automatic", report.getString("report_type"))
        assertEquals(1, filesNamed("app.log").size)
    }

    @Test
    fun metadataAndPreparedDataReachTheReport() {
        val notes = File(app.filesDir, "notes.txt").apply { writeText("notes") }
        // The first value is cleared before the others are set, so the report must show plan as
        // pro with no trace of free.
        Shake.setMetadata("plan", "free")
        Shake.clearMetadata()
        Shake.setMetadata("plan", "pro")
        Shake.setMetadata("cart", "3")
        Shake.onPrepareData(ShakeReportData { listOf(ShakeFile("notes", notes)) })
        try {
            Shake.silentReport("With metadata", null, ShakeReportConfiguration())

            val metadata = waitForReport("With metadata").getJSONObject("metadata_")
            assertEquals(mapOf("plan" to "pro", "cart" to "3"), metadata.keys().asSequence().associateWith { metadata.getString(it) })
            assertEquals(1, filesNamed("notes.txt").size)
        } finally {
            // Without this, the metadata and the prepared data would reach every later report of
            // the shared SDK.
            Shake.clearMetadata()
            Shake.onPrepareData(null)
        }
    }

    @Test
    fun userCallsReachTheBackend() {
        Shake.registerUser("jane")
        Shake.updateUserMetadata(mapOf("plan" to "pro"))
        val id = user { it.getString("end_user_id") == "jane" && it.getJSONObject("metadata").optString("plan") == "pro" }.getString("id")

        Shake.updateUserId("jane-2")
        user(id) { it.getString("end_user_id") == "jane-2" }
        Shake.setPushNotificationsToken("push-1")
        // The token list must hold exactly this one token.
        user(id) { it.getJSONArray("device_tokens").toString() == "[\"push-1\"]" }
        Shake.unregisterUser()
        // Unregistering leaves the same user record on StandIn with an empty device-token list.
        user(id) { it.getJSONArray("device_tokens").length() == 0 }
    }

    @Test
    fun unreadListenerIsToldOfAnAgentsReply() {
        // A list that is safe to add to from one thread while this test reads it from another.
        val counts = CopyOnWriteArrayList<Int>()
        Shake.setUnreadChatMessagesListener(object : UnreadChatMessagesListener {
            override fun onUnreadMessagesCountChanged(count: Int) {
                counts.add(count)
            }
        })
        try {
            Shake.registerUser("chat-user")
            val id = user { it.getString("end_user_id") == "chat-user" }.getString("id")
            // Waits until StandIn has seen this user's chat socket before any reply is posted.
            waitFor("chat socket") { received("sockets").firstOrNull { it.getString("app_user_id") == id } }
            Shake.silentReport("Need help", null, ShakeReportConfiguration())
            val ticket = waitFor("ticket") { received("tickets").firstOrNull { it.getString("title") == "Need help" } }
            assertEquals(id, ticket.getString("user_id"))

            // Posts an agent's reply on the ticket through StandIn's control path; the listener
            // should then report an unread count of 1.
            StandIn.post("control/tickets/${ticket.getString("id")}/reply", """{"message":"How can we help?"}""")

            waitFor("unread count 1") { counts.lastOrNull()?.takeIf { it == 1 } }
        } finally {
            Shake.setUnreadChatMessagesListener(null)
        }
    }
}
