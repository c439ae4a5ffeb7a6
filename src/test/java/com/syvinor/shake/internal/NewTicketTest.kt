package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import com.syvinor.shake.StandIn
import com.syvinor.shake.waitFor
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.report.ShakeSubmitListener
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The new ticket form opened by Shake.show() over the host's activity, and its submit to the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NewTicketTest {

    private val app = RuntimeEnvironment.getApplication()
    private val submitted = mutableListOf<Map<String, String>>()

    @Before
    fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out // DEBUG
        StandIn.url
        Shake.start(app, "key-new-ticket")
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
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
    }

    /** Shake.show() from the host's activity, then the activity it starts. */
    private fun openNewTicket(): ShakeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Shake.show()
        val intent = waitFor("ShakeActivity started") { shadowOf(host).nextStartedActivity }
        assertEquals(ShakeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ShakeActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private val ShakeActivity.form: RecyclerView get() = findViewById(R.id.shake_sdk_recycler_ui)
    private fun ShakeActivity.inputs(): List<EditText> = form.descendants().filterIsInstance<EditText>()
    private fun ShakeActivity.submit() = findViewById<View>(R.id.shake_sdk_submit_button)
    private fun type(field: EditText, text: String) {
        field.requestFocus()
        field.setText(text)
        ShadowLooper.idleMainLooper()
    }

    private fun feedbacks() = StandIn.state().getJSONArray("reports").objects()
        .filter { it.getString("api_key") == "key-new-ticket" }

    @Test
    fun filledFormWithAFileReachesTheBackendAndClosesTheScreen() {
        val activity = openNewTicket()
        val (description, email) = activity.inputs()
        type(description, "Checkout freezes")
        type(email, "jane@example.com")
        val file = File(app.cacheDir, "notes.txt").apply { writeText("steps to reproduce") }

        activity.form.descendants().first { it.id == R.id.shake_sdk_button_attachment_root }.performClick()
        ShadowLooper.idleMainLooper()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items)
            .itemWith(activity.getString(R.string.shake_sdk_dialog_add_attachment_browse_locations)).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        ShadowLooper.idleMainLooper()
        waitFor("the file in the form") { activity.form.texts().takeIf { "notes" in it } }

        activity.submit().performClick()

        Thread.sleep(4000); ShadowLooper.idleMainLooper()
        println("DEBUG state=" + StandIn.state().toString().take(3000))
        ReportSender.getReportsDir(app).walkTopDown().forEach { f -> println("DEBUG file $f") ; if (f.name == "report.object") println("DEBUG report " + ReportStorage().loadReport(f)?.let { r -> listOf(r.reportType, r.localScreenshot, r.localVideo, r.localFiles.map { it.file }, r.customFields?.map { it.type + "=" + it.value }) }) }
        println("DEBUG sdkapp=" + (SdkState.getApplication() === app))
        val report = waitFor("the report on the backend") { feedbacks().firstOrNull() }.getJSONObject("report")
        val fields = report.getJSONArray("custom_fields").objects().associate { it.getString("type") to it.getString("value") }
        assertEquals(mapOf("title" to "Checkout freezes", "email" to "jane@example.com"), fields)
        assertEquals("manual", report.getString("report_type"))
        val url = report.getJSONArray("files").getJSONObject(0).getString("url")
        val uploaded = StandIn.state().getJSONArray("files").objects().first { url.contains(it.getString("id")) }
        assertEquals("notes.txt", uploaded.getString("name"))
        assertEquals(file.length(), uploaded.getLong("size"))
        assertEquals(listOf(mapOf("Description" to "Checkout freezes", "Email" to "jane@example.com")), submitted)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun invalidEmailShowsItsErrorAndEmptyRequiredFieldBlocksSubmit() {
        val activity = openNewTicket()
        val (description, email) = activity.inputs()
        val error = activity.getString(R.string.shake_sdk_new_ticket_email_error)

        type(email, "jane@")
        type(description, "Checkout freezes")

        assertEquals(listOf(error), activity.form.descendants()
            .filter { it.id == R.id.shake_sdk_input_error && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() })
        assertFalse(activity.submit().isEnabled)
        activity.submit().performClick()

        type(email, "jane@example.com")
        type(description, "")

        assertFalse(activity.submit().isEnabled)
        activity.submit().performClick()
        // Nothing was handed on: no submit listener call, no report, the screen stays.
        assertTrue(submitted.isEmpty())
        assertTrue(feedbacks().isEmpty())
        assertFalse(activity.isFinishing)

        type(description, "Checkout freezes")
        assertTrue(activity.submit().isEnabled)
    }
}
