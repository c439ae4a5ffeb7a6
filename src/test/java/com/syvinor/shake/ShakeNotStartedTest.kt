/*
 * Checks that Shake refuses to start on a null application, an empty key or a null activity. It
 * also checks that each host call made before a successful start only logs a message under the
 * Shake tag. Both tests end with the same check: after the main looper runs its pending work, no
 * activity has been started and StandIn holds no apps, users, reports or files. The log check uses
 * containsAll, so other logged lines and their order don't matter.
 */
package com.syvinor.shake

import android.app.Activity
import android.app.Application
import android.view.View
import com.syvinor.shake.chat.ChatNotification
import com.syvinor.shake.network.NetworkRequestBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * The SDK before a successful start: what Shake checks on start, and the calls a host makes too
 * early. Nothing in this class starts it.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeNotStartedTest {

    /**
     * Robolectric's application for this test; Shake is never started on it here.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun standIn() {
        // Reads StandIn.url so StandIn is set up before each test and state() can be read.
        StandIn.url
    }

    private fun logged() = ShadowLog.getLogsForTag("Shake").map { it.msg }

    private fun assertNothingReachedTheStandInOrTheScreen() {
        // Runs pending main-thread work first, so anything the calls posted gets its chance to
        // show up before the checks.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
        val state = StandIn.state()
        // The list name is the assertion message, so a failure names the list that wasn't empty.
        for (list in listOf("apps", "users", "reports", "files")) assertEquals(list, 0, state.getJSONArray(list).length())
    }

    @Test
    fun nullApplicationEmptyKeyOrNullActivityOnlyLog() {
        Shake.start(null as Application?, "key")
        Shake.start(app, "")
        // The Activity overload is tried too; the show call then checks that the SDK still counts
        // as not started after all three attempts.
        Shake.start(null as Activity?, "key")
        Shake.show(ShakeScreen.HOME)

        assertTrue(logged().containsAll(listOf(
            "Shake not started. Application is null.",
            "Shake not started. Api key is empty.",
            "Shake not started. Activity is null.",
            "Can not show Shake screen. Please start Shake SDK before usage.",
        )))
        assertNothingReachedTheStandInOrTheScreen()
    }

    @Test
    fun callsBeforeStartOnlyLog() {
        // Its log line isn't among the expected ones; it only has to leave nothing on StandIn or
        // the screen.
        Shake.setCrashReportingEnabled(true)
        Shake.show()
        Shake.silentReport("too early", null, ShakeReportConfiguration())
        Shake.handleError(IllegalStateException("too early"), null)
        Shake.log(LogLevel.INFO, "too early")
        Shake.insertNetworkRequest(NetworkRequestBuilder())
        Shake.insertNotificationEvent("too", "early")
        Shake.addPrivateView(View(app))
        Shake.setNetworkRequestsFilter(null)
        Shake.registerUser("jane")
        Shake.updateUserId("jane-2")
        Shake.updateUserMetadata(mapOf("plan" to "pro"))
        Shake.setPushNotificationsToken("push-1")
        Shake.unregisterUser()
        Shake.showChatNotification(ChatNotification("ticket-1", "user-1", "Title", "Hi"))

        assertTrue(logged().containsAll(listOf(
            "Can not show Shake screen. Please start Shake SDK before usage.",
            "Can not send silent report. Please start Shake SDK before usage.",
            "Can not handle error. Please start Shake SDK before usage.",
            "Can not insert custom log event. Please start Shake SDK before usage.",
            "Can not insert network request. Please start Shake SDK before usage.",
            "Can not insert notification event. Please start Shake SDK before usage.",
            "Can not add private view. Please start Shake SDK before usage.",
            "Can not set network requests filter. Please start Shake SDK before usage.",
            "Cannot register user. Please start Shake SDK before usage.",
            "Cannot update user id. Please start Shake SDK before usage.",
            "Cannot update user metadata. Please start Shake SDK before usage.",
            "Cannot update firebase token. Please start Shake SDK before usage.",
            "Cannot unregister user. Please start Shake SDK before usage.",
            "Cannot show notification. Please start Shake SDK before usage.",
        )))
        assertNothingReachedTheStandInOrTheScreen()
    }
}
