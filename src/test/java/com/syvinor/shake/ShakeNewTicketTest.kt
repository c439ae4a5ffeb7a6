/*
 * Registers open, submit and dismiss listeners, opens the new-ticket form with Shake.show(), types
 * a description and presses submit. The report is found on StandIn by its description. Its
 * screenshot is the received file whose id appears in screenshot_url. The events list records the
 * listener calls in order, so the expected list checks that each one fired, that open came before
 * submit, and that submit came before dismiss.
 */
package com.syvinor.shake

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.syvinor.shake.report.ShakeDismissListener
import com.syvinor.shake.report.ShakeOpenListener
import com.syvinor.shake.report.ShakeSubmitListener
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 3: the new-ticket form a host opens with Shake.show() sends the ticket, with the screenshot
 * of the host's screen, and tells the host's listeners.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeNewTicketTest {

    @Test
    fun submittedFormReachesTheBackendWithTheScreenshot() {
        val events = mutableListOf<String>()
        // The listeners are set on the report configuration before startShake.
        Shake.getReportConfiguration().apply {
            shakeOpenListener = object : ShakeOpenListener {
                override fun onShakeOpen() { events.add("open") }
            }
            shakeSubmitListener = object : ShakeSubmitListener {
                override fun onShakeSubmit(reportType: String, fields: Map<String, String>) {
                    // Records the report type and the Description field; the test expects the form
                    // to submit "feedback" as the type.
                    events.add("submit $reportType ${fields["Description"]}")
                }
            }
            shakeDismissListener = object : ShakeDismissListener {
                override fun onShakeDismiss() { events.add("dismiss") }
            }
        }
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()

        Shake.show()
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        val description = waitFor("the description field") { shake.findViewById<EditText>(R.id.shake_sdk_input_edit_text) }
        description.setText("Checkout button does nothing")
        shake.findViewById<View>(R.id.shake_sdk_submit_button).performClick()

        val report = waitForReport("Checkout button does nothing")
        assertEquals("manual", report.getString("report_type"))
        assertTrue(report.getBoolean("user_reported"))
        assertEquals(listOf("bug"), report.getJSONArray("tags").let { tags -> (0 until tags.length()).map { tags.getString(it) } })
        val screenshot = received("files").single { report.getString("screenshot_url").contains(it.getString("id")) }
        // A size above zero shows that the screenshot file had content.
        assertTrue(screenshot.getInt("size") > 0)
        assertEquals(listOf("open", "submit feedback Checkout button does nothing", "dismiss"), events)
        // Submitting has to close the SDK's screen.
        assertTrue(shake.isFinishing)
    }
}
