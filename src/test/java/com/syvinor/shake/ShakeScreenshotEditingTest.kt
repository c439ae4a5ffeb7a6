/*
 * Shows a white screen, opens the SDK and taps the screenshot attachment to open the mark editor.
 * It then draws a horizontal stroke across the ink view's middle, submits it, fills the
 * description and submits the ticket. Fragment tags tell the test which screen is showing, and the
 * editor must be gone before the form is used. The screenshot the backend received is decoded, and
 * inkIn compares off-white pixels in a band at half height with a band at a quarter height.
 */
package com.syvinor.shake

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job 5: the user draws on the screenshot in the editor; the ticket carries the drawn-on image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShakeScreenshotEditingTest {

    @Test
    fun lineDrawnOnTheScreenshotIsInTheImageSent() {
        val app = startShake()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain white background means only the drawn stroke counts as off-white in inkIn.
        host.setContentView(View(host).apply { setBackgroundColor(Color.WHITE) })

        Shake.show()
        val shake = Robolectric.buildActivity(ShakeActivity::class.java, openedScreen(app)).setup().get()
        // tap walks up to the nearest parent with a click listener, because the attachment root
        // itself may not handle clicks.
        waitFor("screenshot attachment") { shake.findViewById<View>(R.id.shake_sdk_image_attachment_root) }.tap()
        val editor = waitFor("editor") { shake.supportFragmentManager.findFragmentByTag("TicketMarkFragment")?.view }
        val ink = editor.findViewById<View>(R.id.shake_sdk_ink_view)
        // The touch coordinates below are fractions of the ink view's size, so they mean nothing
        // until it has been laid out.
        waitFor("editor laid out") { ink.height.takeIf { it > 0 } }
        val time = SystemClock.uptimeMillis()
        val y = ink.height / 2f
        ink.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, ink.width * 0.2f, y, 0))
        // Each of the ten moves advances x by 6 % of the width, from 20 % at the down event to 0.2
        // + 10 × 0.06 = 80 % at step 10, all at half height.
        for (step in 1..10) ink.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, ink.width * (0.2f + step * 0.06f), y, 0))
        ink.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, ink.width * 0.8f, y, 0))
        editor.findViewById<View>(R.id.shake_sdk_submit_button).performClick()

        val form = waitFor("back on the form") {
            // Waits until the editor fragment is removed and the new-ticket fragment has a view,
            // so the submit button clicked next is the form's and not the editor's.
            shake.supportFragmentManager.takeIf { it.findFragmentByTag("TicketMarkFragment") == null }?.findFragmentByTag("NewTicketFragment")?.view
        }
        form.findViewById<EditText>(R.id.shake_sdk_input_edit_text).setText("Marked the broken button")
        form.findViewById<View>(R.id.shake_sdk_submit_button).performClick()

        // The report is found by its title custom field, which is the text just typed into the
        // form.
        val bytes = download(waitForReport("Marked the broken button").getString("screenshot_url"))
        val sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The drawn line crosses the middle of the image; a band a quarter down has only the screen.
        assertTrue(inkIn(sent, sent.height / 2) > inkIn(sent, sent.height / 4) + sent.width / 4)
    }

    /** Pixels clearly off white in the rows around [row]. */
    private fun inkIn(image: Bitmap, row: Int): Int = (0 until image.width).count { x ->
        (row - 4..row + 4).any { image.getPixel(x, it).let { p -> Color.red(p) + Color.green(p) + Color.blue(p) < 600 } }
    }
}
