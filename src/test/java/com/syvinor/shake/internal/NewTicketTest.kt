/*
 * Tests the new ticket form that Shake.show() opens. NewTicketScreen starts the SDK with its own
 * API key, sets a form of description, email and attachments, and records each submit listener
 * call. It also opens the screen and types, taps and reads the reports StandIn received for that
 * key. NewTicketTest fills the form, attaches a file through the system picker, and checks the
 * report, the uploaded files, the listener call and that the screen closes. NewTicketRulesTest
 * checks the email error, and that a bad email or a blank required field keeps submit disabled and
 * sends nothing.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import com.syvinor.shake.items
import com.syvinor.shake.openedScreen
import com.syvinor.shake.received
import com.syvinor.shake.startShake
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.report.ShakeSubmitListener
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The new ticket form that Shake.show() opens over the host's activity, and its submit to the backend stand-in.
 * One test a class: Robolectric gives each test a new application and resets the device's sticky broadcasts,
 * while the SDK, started once in the JVM, keeps the first application and samples the battery in the background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NewTicketTest {

    /**
     * Building the helper starts the SDK and sets the form and submit listener for this test.
     */
    private val s = NewTicketScreen()

    @Test
    fun filledFormWithAPickedFileReachesTheBackendAndClosesTheScreen() {
        val activity = s.open()
        // Assumes the description and email inputs are the first two EditTexts in the form's
        // order.
        val (description, email) = s.inputs()
        s.type(description, "Checkout freezes")
        s.type(email, "jane@example.com")
        // The file's length is compared below with the size the backend received.
        val file = File(s.app.cacheDir, "notes.txt").apply { writeText("steps to reproduce") }

        // Tapping the attachment button opens a dialog of attachment sources.
        s.tap(s.form.descendants().first { it.id == R.id.shake_sdk_button_attachment_root })
        ShadowDialog.getLatestDialog().window!!.decorView
            .tapText(activity.getString(R.string.shake_sdk_dialog_add_attachment_browse_locations))
        // The picker the browse option started for a result; receiveResult hands back the file's
        // URI as if the user chose it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // `in` on the list of texts asks for an exact element, so this waits for a text that is
        // exactly "notes".
        waitFor("the file in the form") { s.form.texts().takeIf { "notes" in it } }
        s.tap(s.submit)

        // Only reports sent with this class's key are looked at.
        val report = waitFor("the report on the backend") { s.reports().firstOrNull() }.getJSONObject("report")
        assertEquals("manual", report.getString("report_type"))
        // Custom fields are keyed by their type: the description field goes out as "title" and the
        // email as "email".
        assertEquals(mapOf("title" to "Checkout freezes", "email" to "jane@example.com"),
            report.getJSONArray("custom_fields").items().associate { it.getString("type") to it.getString("value") })
        // The host's screenshot and the picked file, each uploaded before the report.
        val files = received("files")
        // The screenshot URL holds the id of one of the uploaded files.
        assertTrue(files.any { report.getString("screenshot_url").contains(it.getString("id")) })
        // The first attached file; its URL holds the id of the uploaded file it points to.
        val url = report.getJSONArray("files").getJSONObject(0).getString("url")
        val uploaded = files.first { url.contains(it.getString("id")) }
        assertEquals("notes.txt", uploaded.getString("name"))
        // The uploaded size must match the file's bytes on disk.
        assertEquals(file.length(), uploaded.getLong("size"))
        // One listener call, with the fields keyed by the names given in the form.
        assertEquals(listOf(mapOf("Description" to "Checkout freezes", "Email" to "jane@example.com")), s.submitted)
        assertTrue(activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NewTicketRulesTest {

    private val s = NewTicketScreen()

    @Test
    fun invalidEmailShowsItsErrorAndItOrAnEmptyRequiredFieldBlocksSubmit() {
        val activity = s.open()
        val (description, email) = s.inputs()
        // The texts of the error views now visible in the form.
        fun errors() = s.form.descendants()
            .filter { it.id == R.id.shake_sdk_input_error && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }
        // The required description is empty when the screen opens, so submit starts disabled.
        assertFalse(s.submit.isEnabled)

        // The email is typed while the description is still empty.
        s.type(email, "jane@")
        s.type(description, "Checkout freezes")

        // Only the email error shows; the description, now filled, adds none.
        assertEquals(listOf(activity.getString(R.string.shake_sdk_new_ticket_email_error)), errors())
        assertFalse(s.submit.isEnabled)
        // The tap reaches a disabled button and is ignored.
        s.tap(s.submit)

        s.type(email, "jane@example.com")
        // A single blank shows no error, yet still counts as empty for the required field.
        s.type(description, " ")

        assertEquals(emptyList<String>(), errors())
        assertFalse(s.submit.isEnabled)
        s.tap(s.submit)

        // Nothing was handed on: no submit listener call, no report, and the screen stays.
        assertTrue(s.submitted.isEmpty())
        // Nothing reached the backend under this key either.
        assertTrue(s.reports().isEmpty())
        assertFalse(activity.isFinishing)
        s.type(description, "Checkout freezes")
        // With both fields valid the button turns on.
        assertTrue(s.submit.isEnabled)
    }
}

/** The SDK started by the host with a form of description, email and attachments, and its new ticket screen. */
private class NewTicketScreen {
    /**
     * A key of its own, so reports() picks out only this class's reports.
     */
    val key = "key-new-ticket"
    val app = startShake(key)
    val submitted = mutableListOf<Map<String, String>>()
    /**
     * Set by open(); the form and submit getters fail before it.
     */
    lateinit var activity: ShakeActivity

    init {
        Shake.getReportConfiguration().apply {
            shakeForm = ShakeForm(mutableListOf(
                ShakeTitle("Description", R.string.shake_sdk_new_ticket_description_title, required = true),
                ShakeEmail("Email", "Email"),
                ShakeAttachments(),
            ))
            shakeSubmitListener = object : ShakeSubmitListener {
                override fun onShakeSubmit(reportType: String, fields: Map<String, String>) {
                    submitted.add(fields)
                }
            }
        }
    }

    /** Shake.show() from the host's activity, then the activity it starts. */
    fun open(): ShakeActivity {
        // A host activity runs first, as in an app calling Shake.show().
        Robolectric.buildActivity(Activity::class.java).setup()
        Shake.show()
        activity = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        // Idling lets the form fragment attach and lay out before it is read.
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Looked up on each access, so they always read the current activity's views.
     */
    val form: RecyclerView get() = activity.findViewById(R.id.shake_sdk_recycler_ui)
    val submit: View get() = activity.findViewById(R.id.shake_sdk_submit_button)

    fun inputs() = form.descendants().filterIsInstance<EditText>()

    fun type(field: EditText, text: String) {
        field.requestFocus()
        field.setText(text)
        // Idling applies the updates posted after the text changes, such as error views and the
        // button's state.
        ShadowLooper.idleMainLooper()
    }

    /** A finger's tap, which a disabled view ignores. */
    fun tap(view: View) {
        // DOWN then UP at the same time and point, sent straight to the view, which clicks on UP
        // only if it is enabled.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowLooper.idleMainLooper()
    }

    fun reports() = received("reports").filter { it.getString("api_key") == key }
}
