/*
 * Walks from the new-ticket form through the ticket details to the activity history, then shares
 * that history. The log line is written and waited for in the history first, so it is there when
 * the screens are built. Sharing gives a chooser whose inner intent carries a content Uri; the
 * test reads the file back through the content resolver and looks for the level followed by the
 * message.
 */
package com.syvinor.shake

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 10: from the new-ticket form the user inspects the ticket, opens its activity history and
 * shares it as a file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ShakeInspectTest {

    @Test
    fun ticketDetailsShowTheActivityHistoryWhichIsSharedAsAFile() {
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()
        Shake.log(LogLevel.INFO, "checkout opened")
        // Holds until the SDK's history contains the log event.
        waitForHistory(app) { it.logEvents.isNotEmpty() }

        Shake.show()
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        val root = shake.window.decorView
        waitFor("inspect button") { root.withText(app.getString(R.string.shake_sdk_new_ticket_button_inspect)) }.tap()
        waitFor("ticket details") { shake.supportFragmentManager.findFragmentByTag("ShakeInspectFragment")?.view }
            .let { details -> waitFor("history button") { details.withText(app.getString(R.string.shake_sdk_inspect_ticket_activity_button)) } }
            .tap()
        val history = waitFor("activity history") { shake.supportFragmentManager.findFragmentByTag("ShakeHistoryFragment")?.view }
        waitFor("the logged line") { history.withText("checkout opened") }

        // Fires the share item as if the user had chosen it from the toolbar's menu.
        history.findViewById<Toolbar>(R.id.shake_sdk_toolbar).menu.performIdentifierAction(R.id.shake_sdk_action_share, 0)
        val chooser = openedScreen(app)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val file = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val exported = app.contentResolver.openInputStream(file)!!.use { it.readBytes().decodeToString() }
        // exported is passed as the failure message, so a failure prints the whole file.
        assertTrue(exported, exported.contains("INFO checkout opened"))
    }
}
