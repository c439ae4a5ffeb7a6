/*
 * Opens the new ticket screen through Shake.show(), then writes an activity history straight into
 * the report held by that screen's NewTicketViewModel. It walks the history list, its filter
 * dialog, a network request's detail and the detail's share export. Views update through the main
 * looper and background work, so every step waits for its fragment or text before acting. The two
 * private showing helpers find text by scrolling a RecyclerView through every position, or by
 * searching a view tree for a matching text or hint.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.TouchEvent
import com.syvinor.shake.openedScreen
import com.syvinor.shake.startShake
import com.syvinor.shake.tap
import com.syvinor.shake.ui.ShakeActivity
import com.syvinor.shake.waitFor
import com.syvinor.shake.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Issue 11: the activity history lists and filters what was stored; a request's detail shows and exports it. */
@RunWith(RobolectricTestRunner::class)
class InspectScreensTest {

    @Test
    fun historyListsAndFiltersEventsAndTheRequestDetailShowsAndExportsIt() {
        // The returned application is used below to read the intents the SDK starts.
        val app = startShake()
        // A host activity is running before Shake.show(), as it would be in an app.
        Robolectric.buildActivity(Activity::class.java).setup()
        Shake.show()
        // openedScreen(app) is the intent Shake.show() started, so the activity opens exactly as
        // the SDK asked.
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        // Waiting for the form means the screen's view model already sits in the store when it is
        // looked up next.
        waitFor("ticket form") { shake.supportFragmentManager.findFragmentByTag("NewTicketFragment")?.view }
        // ViewModelProvider returns the instance already stored for this class, so the factory and
        // its fresh ShakeReport are only used if none exists; the history set below thus lands in
        // the screen's own report.
        val report = ViewModelProvider(ComponentRegistry.getViewModelStore()!!, ViewModelFactories.createNewTicketViewModelFactory(ShakeReport()))[NewTicketViewModel::class.java].report
        report.activityHistory = ActivityHistory().apply {
            // Three events of different kinds with rising timestamps; the list shows this touch as
            // class name and property joined by a space.
            addTouchEvent(TouchEvent().apply { className = "Button"; property = "pay"; timestamp = "2024-01-01T10:00:00.000000+0000" })
            addNetworkRequest(NetworkRequest().apply {
                // Only this network request is hidden by the filter below and included in the
                // export.
                url = "https://shop.test/pay"; method = "POST"; statusCode = "402"
                requestBody = "{\"amount\":5}"; responseBody = "card declined"; timestamp = "2024-01-01T10:00:01.000000+0000"
            })
            addLogEvent(CustomLogEvent().apply { message = "checkout opened"; level = "INFO"; timestamp = "2024-01-01T10:00:02.000000+0000" })
        }

        shake.showActivityHistory()
        val history = waitFor("history") { shake.supportFragmentManager.findFragmentByTag("ShakeHistoryFragment")?.view }
        // Each text is waited for on its own, so a failure names the text that never appeared.
        for (shown in listOf("Button pay", "https://shop.test/pay", "checkout opened")) waitFor(shown) { history.withText(shown) }

        // Switching network traffic off in the filter dialog hides the request and nothing else.
        val toolbar = history.findViewById<Toolbar>(R.id.shake_sdk_toolbar)
        // Runs the filter menu item as if the user had picked it.
        toolbar.menu.performIdentifierAction(R.id.shake_sdk_action_filter, 0)
        val filter = waitFor("filter dialog") { ShadowDialog.getLatestDialog()?.window?.decorView }
        // The label's parent is the row that also holds the switch for that event type.
        val networkRow = waitFor("network filter") { filter.withText(app.getString(R.string.shake_sdk_activity_history_dialog_network_traffic)) }.parent as View
        networkRow.findViewById<View>(R.id.shake_sdk_activity_dialog_switch).performClick()
        // takeIf returns the view only once the URL is no longer shown.
        waitFor("request hidden") { history.takeIf { it.withText("https://shop.test/pay") == null } }
        assertNotNull(history.withText("Button pay"))
        assertNotNull(history.withText("checkout opened"))
        // The switch is turned back on before the dialog closes, so the request is listed again
        // for the detail step.
        networkRow.findViewById<View>(R.id.shake_sdk_activity_dialog_switch).performClick()
        ShadowDialog.getLatestDialog().dismiss()

        // The request's detail shows its URL, status and bodies.
        waitFor("request shown again") { history.withText("https://shop.test/pay") }.tap()
        val detail = waitFor("request detail") { shake.supportFragmentManager.findFragmentByTag("HistoryDetailFragment")?.view }
        // "amount" matches part of the request body; showing() scrolls, since rows far down may
        // not be bound yet.
        for (shown in listOf("https://shop.test/pay", "402", "amount", "card declined")) waitFor(shown) { detail.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).showing(shown) }

        // Sharing the detail exports a file holding it.
        detail.findViewById<Toolbar>(R.id.shake_sdk_toolbar).menu.performIdentifierAction(R.id.shake_sdk_action_share, 0)
        // The share action's chooser is the next activity started on the application.
        val chooser = openedScreen(app)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra(String) is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val file = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The exported file is read through the content resolver from the stream URI in the shared
        // intent.
        val exported = app.contentResolver.openInputStream(file)!!.use { it.readBytes().decodeToString() }
        // The whole export is the failure message, so a missing value shows what was written
        // instead.
        for (held in listOf("https://shop.test/pay", "402", "amount", "card declined")) assertTrue(exported, exported.contains(held))
        // The log event must not be in the export, which holds only the request's detail; takeIf
        // puts the export in the failure output if it is.
        assertNull(exported.takeIf { it.contains("checkout opened") })
    }

    /** A row of the list, scrolled to, whose text holds [text]. */
    private fun RecyclerView.showing(text: String): View? = (0 until adapter!!.itemCount).firstNotNullOfOrNull {
        // Scrolling each position into view makes the adapter bind that row before it is searched.
        scrollToPosition(it)
        // Idling 50 ms lets the scroll and layout run before the tree is searched.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        (this as View).showing(text)
    }

    /** A text view under this one whose text or hint (the detail rows show values as hints) holds [text]. */
    private fun View.showing(text: String): View? = when {
        // A text view matches if either its text or its hint contains the text.
        this is TextView && (this.text.contains(text) || this.hint?.contains(text) == true) -> this
        // Children are searched in order, depth first, and the first match is returned.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).showing(text) }
        else -> null
    }
}
