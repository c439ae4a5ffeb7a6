/*
 * Wires the SDK's recorders into ComponentRegistry by hand around a fresh database, and starts a
 * local HttpServer that replies 201 with a JSON body and an X-Reply header. Each test feeds events
 * through Shake calls, or through OkHttp with ShakeNetworkInterceptor, then polls
 * ActivityHistoryLoader until the expected lists fill or five seconds pass. unwire clears the
 * registry, the initialized flag and the global redaction setting so no test leaks state into the
 * next. The last test drives ActivityHistoryLogWriter directly on a file.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.syvinor.shake.LogLevel
import com.syvinor.shake.Shake
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import com.syvinor.shake.network.ShakeNetworkInterceptor
import com.syvinor.shake.privacy.NetworkRequestsFilter
import com.syvinor.shake.privacy.NotificationEventsFilter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * The activity history recorders, wired as Shake.start wires them, fed through the app's calls and
 * read back with the loader.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityHistoryTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The global configuration object is shared by all tests, so tests that change redaction rely
     * on unwire setting it back to true.
     */
    private val configuration = SdkState.getGlobalReportConfiguration()
    private lateinit var db: ShakeDatabase
    private lateinit var touches: TouchEventHandler
    private lateinit var server: HttpServer

    @Before
    fun wire() {
        db = ShakeDatabase(app, DbObservables())
        val flags = FeatureFlagsImpl()
        val privacyFilters = PrivacyFilters()
        val redactor = SensitiveDataRedactor()
        val clock = TimestampProvider()
        ComponentRegistry.setFeatureFlagProvider(flags)
        ComponentRegistry.setPrivacyFilters(privacyFilters)
        ComponentRegistry.setSensitiveDataRedactor(redactor)
        // One PrivacyFilters instance and one flags instance are shared by the touch handler and
        // the network and notification recorders.
        touches = TouchEventHandler(db, flags, privacyFilters)
        ComponentRegistry.setTouchEventHandler(touches)
        // Registers the tracker on the application so taps dispatched to activity windows reach
        // touches, which the tap test reads.
        ShakeTouchTracker(app, touches).register()
        ComponentRegistry.setNetworkRequestRecorder(NetworkRequestRecorder(db, flags, privacyFilters, NetworkBodySanitizer(), redactor))
        ComponentRegistry.setNotificationEventRecorder(NotificationEventRecorder(db, clock, flags, privacyFilters,
            Executors.newCachedThreadPool(), redactor, NotificationEventMapper(clock)))
        ComponentRegistry.setLogEventReporter(LogEventReporter(db, clock, flags, Executors.newCachedThreadPool()))
        // Set last, once every component is in the registry, and cleared first in unwire.
        SdkState.setInitialized(true)

        // Port 0 asks for a free port, which call and the URL assertion read back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val reply = """{"token": "abc123", "ok": true}""".toByteArray()
            exchange.responseHeaders.add("X-Reply", "yes")
            // The content length is the reply's byte count, and the status 201 is what the first
            // test expects as statusCode.
            exchange.sendResponseHeaders(201, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    @After
    fun unwire() {
        server.stop(0)
        SdkState.setInitialized(false)
        configuration.isSensitiveDataRedactionEnabled = true
        ComponentRegistry.setPrivacyFilters(null)
        ComponentRegistry.setNetworkRequestRecorder(null)
        ComponentRegistry.setNotificationEventRecorder(null)
        ComponentRegistry.setLogEventReporter(null)
        ComponentRegistry.setTouchEventHandler(null)
        db.close()
    }

    /**
     * Every call is a POST with a bearer Authorization header and a JSON body holding an email,
     * sent through a fresh client with ShakeNetworkInterceptor. The response is closed without its
     * body being read here.
     */
    private fun call(path: String) {
        val request = Request.Builder()
            .url("http://127.0.0.1:${server.address.port}$path")
            .header("Authorization", "Bearer secret")
            .post("""{"email": "jane@example.com"}""".toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient.Builder().addInterceptor(ShakeNetworkInterceptor()).build().newCall(request).execute().close()
    }

    /**
     * Matches header names ignoring case, and single() fails if the name appears zero times or
     * twice.
     */
    private fun header(headers: Map<String, String>, name: String) =
        headers.entries.single { it.key.equals(name, ignoreCase = true) }.value

    /**
     * Returns the last loaded history even on timeout, so a missing event shows up as a failed
     * assertion on its contents rather than as an error thrown here.
     */
    private fun history(until: (ActivityHistory) -> Boolean): ActivityHistory {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            val history = ActivityHistoryLoader(db).load()
            if (until(history) || System.currentTimeMillis() > deadline) return history
            Thread.sleep(20)
        }
    }

    @Test
    fun okHttpCallIsStoredAsMade() {
        // With redaction off, every stored value must equal what was sent or received.
        configuration.isSensitiveDataRedactionEnabled = false
        call("/orders")

        val request = history { it.networkRequests.isNotEmpty() }.networkRequests.single()
        assertEquals("POST", request.method)
        assertEquals("http://127.0.0.1:${server.address.port}/orders", request.url)
        assertEquals("201", request.statusCode)
        assertEquals("Bearer secret", header(request.requestHeaders, "Authorization"))
        assertEquals("yes", header(request.responseHeaders, "X-Reply"))
        assertEquals("""{"email": "jane@example.com"}""", request.requestBody)
        assertEquals("""{"token": "abc123", "ok": true}""", request.responseBody)
    }

    @Test
    fun sensitiveDataIsRedactedWhenRedactionIsOn() {
        configuration.isSensitiveDataRedactionEnabled = true
        call("/orders")

        val request = history { it.networkRequests.isNotEmpty() }.networkRequests.single()
        // With redaction on, the Authorization value, the email and the token all become
        // data_redacted, while "ok": true is kept in the response body.
        assertEquals("data_redacted", header(request.requestHeaders, "Authorization"))
        assertEquals("""{"email": "data_redacted"}""", request.requestBody)
        assertEquals("""{"token": "data_redacted", "ok": true}""", request.responseBody)
    }

    @Test
    fun appFiltersDropOrChangeEventsAndStayApart() {
        Shake.setNetworkRequestsFilter(NetworkRequestsFilter {
            // null drops /drop, and every other request is kept with its response body replaced.
            if (it.url.endsWith("/drop")) null else it.setResponseBody("changed")
        })
        Shake.setNotificationEventsFilter(NotificationEventsFilter {
            if (it.title == "secret") null else it.setDescription("edited")
        })
        call("/drop")
        call("/keep")
        Shake.insertNotificationEvent("secret", "code 1234")
        Shake.insertNotificationEvent("Order shipped", "On its way")

        val history = history { it.networkRequests.isNotEmpty() && it.notificationEvents.isNotEmpty() }
        // A list equal to ["changed"] shows both that /drop was dropped and that /keep's body was
        // replaced.
        assertEquals(listOf("changed"), history.networkRequests.map { it.responseBody })
        assertTrue(history.networkRequests.single().url.endsWith("/keep"))
        // format() must end with the title and the edited description after a colon, and single()
        // shows the "secret" notification was dropped.
        assertTrue(history.notificationEvents.single().format().endsWith(": Order shipped edited"))
    }

    @Test
    fun notificationAndCustomLogAreStored() {
        Shake.insertNotificationEvent("Order shipped", "On its way")
        // The notification and the log go through separate recorders on their own thread pools, so
        // the test waits until both lists are filled.
        Shake.log(LogLevel.WARN, "checkout opened")

        val history = history { it.notificationEvents.isNotEmpty() && it.logEvents.isNotEmpty() }
        assertEquals("Order shipped", history.notificationEvents.single().title)
        assertEquals("WARN", history.logEvents.single().level)
        assertEquals("checkout opened", history.logEvents.single().message)
    }

    @Test
    fun tapsAreStoredWithTheViewDescriptionButNotOnPrivateViews() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val buy = Button(activity).apply { contentDescription = "buy" }
        val pin = TextView(activity).apply { text = "1234" }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(buy, LinearLayout.LayoutParams(200, 100))
            addView(pin, LinearLayout.LayoutParams(200, 100))
        })
        // Idles the main looper so the views have sizes and positions before tap reads them.
        shadowOf(Looper.getMainLooper()).idle()

        tap(activity, buy)
        Shake.addPrivateView(pin)
        // The tap on the private pin records nothing, so the pending event is still the one from
        // buy.
        tap(activity, pin)
        assertEquals("buy", touches.pendingTouchEvent?.property)

        Shake.removePrivateView(pin)
        // With pin no longer private, its tap is recorded with the text "1234" as its property.
        tap(activity, pin)
        assertEquals("1234", touches.pendingTouchEvent?.property)
        // Adding and then removing the whole activity must leave taps recorded as before.
        Shake.addPrivateView(activity)
        Shake.removePrivateView(activity)
        tap(activity, buy)
        assertEquals("buy", touches.pendingTouchEvent?.property)
        // The first stored event is the first buy tap, with the class name Button and the content
        // description as its property.
        val stored = history { it.touchEvents.isNotEmpty() }.touchEvents.first()
        assertEquals("Button", stored.className)
        assertEquals("buy", stored.property)
    }

    @Test
    fun exportWritesEveryEventAndEveryDetailRow() {
        val writer = ActivityHistoryLogWriter(app, TextFileStore())
        val file = File(app.cacheDir, "history.log")
        val log = CustomLogEvent().apply { level = "INFO"; message = "first"; timestamp = "T1" }
        val touch = TouchEvent().apply { className = "Button"; property = "buy"; timestamp = "T2" }

        writer.write(ActivityHistoryLogWriter.Params(file.path, listOf(log, touch)))
        // Each event is written as "timestamp: text" followed by an empty line, in list order.
        assertEquals(listOf("T1: INFO first", "", "T2: Button buy", ""), file.readLines())

        // The second write replaces the earlier content, and the row's label is the resolved
        // string resource "OK".
        writer.writeActivityHistory(ActivityHistoryLogWriter.Params(file.path, listOf(DetailRow(android.R.string.ok, "v"))))
        assertEquals(listOf("OK: v"), file.readLines())
    }

    /**
     * Sends a down event and then an up event, with one shared timestamp, at the view's centre in
     * window coordinates through the decor view.
     */
    private fun tap(activity: Activity, view: View) {
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }
}
