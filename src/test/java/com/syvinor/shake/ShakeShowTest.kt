package com.syvinor.shake

import android.app.Activity
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Job 2: Shake.show opens the SDK's screen on home, a new ticket or the chat, and nothing while
 * user feedback is off.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeShowTest {

    @Test
    fun showOpensEachScreenAndNothingWhileFeedbackIsOff() {
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()

        // Each screen is opened, looked at and closed, as a user does.
        fun show(screen: ShakeScreen): String {
            Shake.show(screen)
            // The screen is closed each time, so the next show starts fresh.
            val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
            // The last fragment added is the one shown, and its tag names the screen.
            val shown = waitFor("a screen") { shake.supportFragmentManager.fragments.lastOrNull()?.tag }
            shake.closeShake()
            return shown
        }
        assertEquals("HomeFragment", show(ShakeScreen.HOME))
        assertEquals("NewTicketFragment", show(ShakeScreen.NEW))
        // The chat needs a registered user; until there is one, home opens instead.
        assertEquals("HomeFragment", show(ShakeScreen.CHAT))
        Shake.registerUser("jane")
        // The user is online once its chat socket reaches the backend, and only then does CHAT
        // open the chat.
        waitFor("registered user online") { received("sockets").firstOrNull() }
        assertEquals("NewChatFragment", show(ShakeScreen.CHAT))

        Shake.setUserFeedbackEnabled(false)
        Shake.show(ShakeScreen.HOME)
        Shake.silentReport("While feedback is off", null, ShakeReportConfiguration())
        ShadowLooper.idleMainLooper()
        // With feedback off, show opens nothing and the silent report is not sent.
        assertNull(shadowOf(app).nextStartedActivity)

        Shake.setUserFeedbackEnabled(true)
        Shake.silentReport("Feedback is on again", null, ShakeReportConfiguration())
        waitForReport("Feedback is on again")
        // Only one report, so the one sent while feedback was off never arrived.
        assertEquals(1, received("reports").size)
    }
}
