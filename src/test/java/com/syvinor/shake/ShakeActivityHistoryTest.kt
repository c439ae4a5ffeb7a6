/*
 * Drives one host screen through two taps, a custom log line, two network requests, a notification
 * event and a trip to the background. It then sends a silent report and checks each kind of event
 * in the report's "log" object. waitForHistory divides the two halves: the report is sent only
 * once the SDK's history already holds every event, so what the report carries doesn't depend on
 * timing. The request to StandIn also checks the 501 reply body, which is handed to Shake as the
 * response.
 */
package com.syvinor.shake

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.syvinor.shake.network.NetworkRequestBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Job 9: what the app's user and the app do (taps, Shake.log, network requests handed over or
 * built, notifications) and the app going to the background and back go out in the next report's
 * activity history.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeActivityHistoryTest {

    @Test
    fun tapsLogsNetworkRequestsAndNotificationsReachTheReport() {
        val app = startShake()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val host = screen.get()
        val pay = Button(host).apply { contentDescription = "pay" }
        val back = Button(host).apply { contentDescription = "back" }
        host.setContentView(LinearLayout(host).apply {
            addView(pay, LinearLayout.LayoutParams(200, 100))
            addView(back, LinearLayout.LayoutParams(200, 100))
        })
        // The tap coordinates come from the view's size and position, so tapping before layout
        // would aim at a zero-sized view; the lambda gives null until pay has a width.
        waitFor("laid out") { pay.width.takeIf { it > 0 } }

        // If pay sits at window position (0, 0), its tap lands at (100, 50); back, placed to its
        // right by the horizontal LinearLayout, lands at (300, 50).
        tap(host, pay)
        tap(host, back)
        Shake.log(LogLevel.WARN, "checkout opened")
        Shake.insertNetworkRequest(NetworkRequestBuilder().apply {
            setMethod("POST").setUrl("https://shop.example/orders").setStatusCode("201").setTimestamp(Date())
                .setRequestHeaders(mapOf("Accept" to "application/json")).setResponseHeaders(mapOf("Content-Type" to "application/json"))
        })
        // StandIn doesn't serve this path and the test expects 501; for a status of 400 or more,
        // HttpURLConnection gives the body only through errorStream.
        val connection = URL(StandIn.url + "nowhere").openConnection() as HttpURLConnection
        assertEquals(501, connection.responseCode)
        val response = connection.errorStream.use { it.readBytes().decodeToString() }
        Shake.handleNetworkRequest(connection, null, response)
        Shake.insertNotificationEvent("Order shipped", "On its way")
        // Going through onPause and onStop and back records the app leaving and returning; the
        // one-second idle runs the main-thread work posted in between.
        screen.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        screen.start().resume()
        // Exactly two network requests are expected: the built one and the handled one.
        waitForHistory(app) {
            it.touchEvents.isNotEmpty() && it.logEvents.isNotEmpty() && it.networkRequests.size == 2 && it.notificationEvents.isNotEmpty() &&
                it.systemEvents.takeLast(2).map { event -> event.state } == listOf("onPause", "onResume")
        }

        Shake.silentReport("History", null, ShakeReportConfiguration())
        val history = waitForReport("History").getJSONObject("log")
        assertEquals(listOf("pay"), history.getJSONArray("user_taps").items().map { it.getString("property") })
        assertEquals("checkout opened", history.getJSONArray("custom_log_events").items().single().getString("message"))
        val requests = history.getJSONArray("network_requests").items().associate { it.getString("url") to it.getString("status_code") }
        assertEquals(mapOf("https://shop.example/orders" to "201", StandIn.url + "nowhere" to "501"), requests)
        val notification = history.getJSONArray("notification_events").items().single()
        assertEquals("Order shipped" to "On its way", notification.getString("title") to notification.getString("description"))
        val states = history.getJSONArray("system_events").items().map { it.getString("state") }
        assertEquals(listOf("onPause", "onResume"), states.takeLast(2))
        assertTrue(response.contains("no route"))
    }

    private fun tap(activity: Activity, view: View) {
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN and UP share one time and one point, a tap with no movement, and are dispatched
            // to the decor view the way the window delivers touches rather than to the button
            // itself.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }
}
