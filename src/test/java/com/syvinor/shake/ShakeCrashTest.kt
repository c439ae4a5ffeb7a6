package com.syvinor.shake

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.syvinor.shake.internal.ReportSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Job 8: an error the app hands to Shake.handleError is kept and sent when the device is next
 * online; an app crash is kept as it happens and sent when the app's next screen starts.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeCrashTest {

    @Test
    fun handledErrorsAndCrashesReachTheBackend() {
        Shake.setCrashReportingEnabled(true)
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()

        Shake.handleError(IllegalStateException("payment failed"), "payments")
        waitFor("stored error") { ReportSender(app).pendingReports.firstOrNull() }
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val wifi = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        connectivity.setActiveNetworkInfo(wifi ?: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val error = waitFor("non-fatal report") { received("reports").firstOrNull { it.getString("kind") == "crash_reports" } }
        assertEquals("non_fatal", error.getJSONObject("report").getString("report_type"))
        assertEquals("payments", error.getJSONObject("report").getString("cluster_id"))
        assertTrue(error.toString().contains("payment failed"))

        val crash = RuntimeException("checkout crashed")
        crash.stackTrace = arrayOf(StackTraceElement("com.example.host.Checkout", "pay", "Checkout.kt", 42))
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // The app's next screen.
        Robolectric.buildActivity(Activity::class.java).setup()
        val fatal = waitFor("fatal report") {
            received("reports").firstOrNull { it.getJSONObject("report").getString("report_type") == "fatal" }
        }
        assertTrue(fatal.toString().contains("checkout crashed"))
    }
}
