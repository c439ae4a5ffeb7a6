package com.syvinor.shake

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import com.syvinor.shake.internal.ReportSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Job 8: an error the app hands to Shake.handleError is kept and sent when the device is next
 * online; an app crash is kept as it happens and sent when the app's next screen starts.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeCrashTest {

    @Test
    fun handledErrorsAndCrashesReachTheBackend() {
        // Turned on before startShake; the crash below needs a default uncaught exception handler,
        // asserted non-null.
        Shake.setCrashReportingEnabled(true)
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()

        Shake.handleError(IllegalStateException("payment failed"), "payments")
        waitFor("stored error") { ReportSender(app).pendingReports.firstOrNull() }
        // The device drops off the network and comes back.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Offline, then online: each change is broadcast and the main looper run, so the kept
        // error goes out.
        for (network in listOf(null, wifi())) {
            connectivity.setActiveNetworkInfo(network)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            ShadowLooper.idleMainLooper()
        }
        val error = waitFor("non-fatal report") { received("reports").firstOrNull { it.getString("kind") == "crash_reports" } }
        assertEquals("non_fatal", error.getJSONObject("report").getString("report_type"))
        assertEquals("payments", error.getJSONObject("report").getString("cluster_id"))
        assertTrue(error.toString().contains("payment failed"))

        val crash = RuntimeException("checkout crashed")
        // A single frame of a host class, so the report's text has a known frame to look for.
        crash.stackTrace = arrayOf(StackTraceElement("com.example.host.Checkout", "pay", "Checkout.kt", 42))
        // The handler is called directly, so the crash is kept without ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // The app's next screen.
        Robolectric.buildActivity(Activity::class.java).setup()
        val fatal = waitFor("fatal report") {
            received("reports").firstOrNull { it.getJSONObject("report").getString("report_type") == "fatal" }
        }
        assertTrue(fatal.toString().contains("checkout crashed"))
        assertTrue(fatal.toString().contains("com.example.host.Checkout.pay"))
    }
}
