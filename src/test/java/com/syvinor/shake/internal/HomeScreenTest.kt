/*
 * Checks the home screen that ShakeActivity shows when it is built with no screen extra. start()
 * starts the SDK and sets three home actions, the last a custom one whose callback sets
 * faqPressed, and a dismiss listener that counts calls. One test seeds the SDK database with a
 * ticket before opening home, checks the title, actions and ticket rows, and follows the ticket
 * into its ChatFragment. The other checks that back goes from a chat to home, then from home
 * closes the activity. The view helpers walk the whole view tree, so texts and taps reach rows
 * nested at any depth.
 */
package com.syvinor.shake.internal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.Shake
import com.syvinor.shake.startShake
import com.syvinor.shake.tap
import com.syvinor.shake.waitFor
import com.syvinor.shake.actions.ShakeHomeAction
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.report.ShakeDismissListener
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The SDK's home screen in ShakeActivity, opened with no screen extra after the host started Shake.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeScreenTest {

    /**
     * Counts dismiss listener calls; each test starts at 0 on its fresh instance.
     */
    private var dismissed = 0
    private var faqPressed = false

    @Before
    fun start() {
        startShake()
        // Set in @Before, before any activity opens, so every home screen in these tests is built
        // from this configuration.
        Shake.getReportConfiguration().apply {
            homeActions = arrayListOf(
                ShakeHomeSubmitAction(),
                ShakeHomeChatAction(),
                ShakeHomeAction("Visit FAQ", "Answers first", null) { faqPressed = true },
            )
            shakeDismissListener = object : ShakeDismissListener {
                override fun onShakeDismiss() {
                    dismissed++
                }
            }
        }
    }

    /**
     * No screen extra is put on the intent, which is what makes the activity show home.
     */
    private fun openHome(): ShakeActivity = Robolectric.buildActivity(ShakeActivity::class.java).setup().get()

    private fun ShakeActivity.list(): RecyclerView = findViewById(R.id.shake_sdk_recycler_ui)

    @Test
    fun homeShowsTitleActionsAndStoredTicketsAndATicketOpensItsChat() {
        // The SDK's database file, as a ticket sync leaves it.
        ShakeDatabase(SdkState.getApplication(), DbObservables()).insertTickets(listOf(
            DbTicket(id = "ticket-1", title = "Checkout crashes", type = "bug", lastActivity = "2026-01-02T10:00:00.000000+0000")
        ))
        // The ticket is written before the activity opens, so home has to load it from the
        // database.
        val activity = openHome()
        // takeIf returns null until the list has bound the ticket row, so the wait covers the
        // asynchronous load.
        val list = waitFor("the stored ticket") { activity.list().takeIf { it.texts().contains("Checkout crashes") } }

        val texts = list.texts()
        // The home title is shown both in the toolbar and as a row of the list.
        assertEquals(activity.getString(R.string.shake_sdk_home_title),
            activity.findViewById<TextView>(R.id.shake_sdk_toolbar_title).text.toString())
        assertTrue(texts.contains(activity.getString(R.string.shake_sdk_home_title)))
        assertTrue(texts.contains(activity.getString(R.string.shake_sdk_home_subtitle)))
        // The configured actions in their order; chat waits for a registered user.
        assertEquals(listOf(activity.getString(R.string.shake_sdk_home_panel_submit_ticket), "Visit FAQ"),
            texts.map { it.trim() }.filter { it == "Visit FAQ" || it == activity.getString(R.string.shake_sdk_home_panel_submit_ticket) })
        // The chat action was configured, yet no row shows the new chat title.
        assertFalse(texts.any { it.trim() == activity.getString(R.string.shake_sdk_new_chat_title) })
        // tapText runs the action's callback right away, so faqPressed can be checked without
        // idling.
        list.tapText("Visit FAQ")
        assertTrue(faqPressed)

        list.tapText("Checkout crashes")
        // Idling lets the fragment transaction commit before the fragment manager is queried.
        ShadowLooper.idleMainLooper()

        val chat = activity.supportFragmentManager.findFragmentByTag(ChatFragment::class.java.simpleName)!!
        assertEquals("ticket-1", chat.requireArguments().getString("ticketId"))
        // One entry for home and one for the chat opened on top of it.
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backFromAChatReturnsHomeAndBackOnHomeClosesShakeAndTellsTheDismissListener() {
        val activity = openHome()
        // The id need not exist in the database; only the navigation is checked.
        activity.showChatTicket("ticket-2")
        ShadowLooper.idleMainLooper()

        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()

        // After one back press the back stack holds just the home entry, named by the fragment's
        // simple class name.
        assertEquals(listOf(HomeFragment::class.java.simpleName),
            (0 until activity.supportFragmentManager.backStackEntryCount).map { activity.supportFragmentManager.getBackStackEntryAt(it).name })
        assertFalse(activity.isFinishing)
        assertEquals(0, dismissed)

        // Back with only home left finishes the activity and calls the dismiss listener once.
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(1, dismissed)
    }
}

/** The texts of every TextView under this view. */
internal fun View.texts(): List<String> = descendants().filterIsInstance<TextView>().map { it.text.toString() }

/**
 * Depth first, each child listed before its own children; the view itself is not included, and a
 * view that is not a group yields an empty list.
 */
internal fun View.descendants(): List<View> =
    if (this is ViewGroup) (0 until childCount).flatMap { listOf(getChildAt(it)) + getChildAt(it).descendants() } else emptyList()

/** Taps the text shown under this view, leading or trailing blanks aside. */
internal fun View.tapText(text: String) = descendants().first { it is TextView && it.text.trim() == text }.tap()
