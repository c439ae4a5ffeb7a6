/*
 * Sets a theme, a home subtitle and two home actions on the report configuration before Shake
 * starts, then opens the home screen and checks each setting on its views. The custom home actions
 * replace the default submit panel, so that panel's string must be absent. Tapping the FAQ action
 * must run its lambda, and tapping the submit action must lead to NewTicketFragment.
 */
package com.syvinor.shake

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.syvinor.shake.actions.ShakeHomeAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.theme.ShakeTheme
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 16: the host's theme, home subtitle and home actions shape the SDK's home screen.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeConfigurationTest {

    @Test
    fun themeSubtitleAndHomeActionsShapeTheHomeScreen() {
        var faqOpened = false
        // All of this is set before startShake and before the home screen is built.
        Shake.getReportConfiguration().apply {
            theme = ShakeTheme().apply { backgroundColorValue = Color.rgb(10, 20, 30) }
            homeSubtitleValue = "Ask us anything"
            homeActions = arrayListOf(
                ShakeHomeAction("Read the FAQ", null as String?, null as Drawable?) { faqOpened = true },
                ShakeHomeSubmitAction("Report a bug", null as String?, null as Drawable?),
            )
        }
        val app = startShake()
        Robolectric.buildActivity(Activity::class.java).setup()

        Shake.show(ShakeScreen.HOME)
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        val home = waitFor("home screen") { shake.supportFragmentManager.findFragmentByTag("HomeFragment")?.view }

        // The theme's background colour has to end up as a ColorDrawable on the root view.
        assertEquals(Color.rgb(10, 20, 30), (shake.findViewById<View>(R.id.shake_sdk_root_view).background as ColorDrawable).color)
        waitFor("subtitle") { home.withText("Ask us anything") }
        assertNull(home.withText(app.getString(R.string.shake_sdk_home_panel_submit_ticket)))
        waitFor("FAQ action") { home.withText("Read the FAQ") }.tap()
        // Only the FAQ action's lambda sets faqOpened.
        assertEquals(true, faqOpened)
        home.withText("Report a bug")!!.tap()
        waitFor("new ticket screen") { shake.supportFragmentManager.findFragmentByTag("NewTicketFragment") }
    }
}
