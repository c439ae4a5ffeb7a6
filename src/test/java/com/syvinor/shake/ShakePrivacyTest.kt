/*
 * Starts the SDK, lays out two red views and marks one of them private. It then installs app
 * filters for network requests and notifications, records two POST requests and one notification,
 * and sends a silent report. The report the backend received must lack the filtered request, the
 * password and the token's tail, and must carry the replaced notification description. In the
 * downloaded screenshot the private view's centre must no longer be red while the other view stays
 * red.
 */
package com.syvinor.shake

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.syvinor.shake.network.NetworkRequestBuilder
import com.syvinor.shake.privacy.NetworkRequestsFilter
import com.syvinor.shake.privacy.NotificationEventsFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.Date

/**
 * Job 11: a private view is masked in the report's screenshot, the app's filters drop or change
 * what it records, and sensitive values are redacted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShakePrivacyTest {

    @Test
    fun privateViewsFiltersAndRedactionShapeTheReport() {
        val app = startShake()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = View(host).apply { setBackgroundColor(Color.RED) }
        val pin = View(host).apply { setBackgroundColor(Color.RED) }
        host.setContentView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(card, LinearLayout.LayoutParams(200, 100))
            addView(pin, LinearLayout.LayoutParams(200, 100))
        })
        // The location and pixel checks at the end need real sizes, so the test idles the main
        // looper until layout has given the view a width above zero.
        waitFor("laid out") { pin.width.takeIf { it > 0 } }

        // Only pin is private and card stays as the red control, so a screenshot that masked every
        // view, or no view, fails one of the two final checks.
        Shake.addPrivateView(pin)
        // Returning null drops the request, so of the two paths below only /login should reach the
        // report.
        Shake.setNetworkRequestsFilter(NetworkRequestsFilter { if (it.url.endsWith("/secret")) null else it })
        // Every notification comes back with its description replaced, so its body "1234" should
        // not reach the report.
        Shake.setNotificationEventsFilter(NotificationEventsFilter { it.setDescription("hidden") })
        for (path in listOf("/secret", "/login")) {
            Shake.insertNetworkRequest(NetworkRequestBuilder().apply {
                // The assertions only check that the password value and the token's tail are gone,
                // not what replaced them.
                setMethod("POST").setUrl("https://shop.example$path").setRequestBody("""{"password": "hunter2", "note": "Bearer ab_cd+ef/gh=="}""").setTimestamp(Date())
            })
        }
        Shake.insertNotificationEvent("Your code", "1234")
        // Events are stored asynchronously, so the report is sent only once both lists on disk are
        // non-empty.
        waitForHistory(app) { it.networkRequests.isNotEmpty() && it.notificationEvents.isNotEmpty() }

        Shake.silentReport("Private", null, ShakeReportConfiguration())
        val report = waitForReport("Private")
        // single() fails if the /secret request was kept or if a request was stored twice.
        val request = report.getJSONObject("log").getJSONArray("network_requests").items().single()
        assertEquals("https://shop.example/login", request.getString("url"))
        assertFalse(request.getString("request_body").contains("hunter2"))
        assertFalse(request.getString("request_body").contains("ef/gh"))
        assertEquals("hidden", report.getJSONObject("log").getJSONArray("notification_events").items().single().getString("description"))

        val bytes = download(report.getString("screenshot_url"))
        val screenshot = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        fun colorAt(view: View): Int {
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            // Samples the pixel at the view's centre in on-screen coordinates, so the check relies
            // on the screenshot sharing the screen's coordinates and scale.
            return screenshot.getPixel(at[0] + view.width / 2, at[1] + view.height / 2)
        }
        // Red above 200 means the card was captured as drawn, and red below 50 at the pin's centre
        // means something covered it.
        assertTrue(Color.red(colorAt(card)) > 200)
        assertTrue(Color.red(colorAt(pin)) < 50)
    }
}
