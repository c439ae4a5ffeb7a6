/*
 * Opens TicketMarkFragment on a plain white PNG, draws and blurs on it through touch events,
 * presses submit, and decodes the attachment's editing file to compare pixel rows against the
 * unedited image. The fragment finds its attachment by the id in its arguments. That attachment
 * sits in a NewTicketViewModel held by a ViewModelStore registered with ComponentRegistry before
 * the fragment is added. openEditor waits until the blur view's image has a drawable and a height,
 * because the strokes are placed by view size. The helpers tap, stroke, submit and differing drive
 * the editor and read the result.
 */
package com.syvinor.shake.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.view.BlurImageView
import com.syvinor.shake.internal.view.InkView
import com.syvinor.shake.internal.view.PaletteView
import com.syvinor.shake.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Issue 12: what is drawn and blurred on a screenshot is saved into the attachment's file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotEditorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in openEditor. The test reads its drawings, blurs and editing file after each submit.
     */
    private lateinit var attachment: Attachment
    /**
     * The fragment's root view, used to find the tool buttons, the ink view and the blur view.
     */
    private lateinit var editor: View

    @Before
    fun openEditor() {
        val original = File(app.filesDir, "shot.png")
        // A 200 by 300 all-white bitmap, so any drawn or blurred pixel shows up as a difference.
        val plain = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        original.outputStream().use { plain.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The original and an editable copy are kept apart, and submit reads back the copy.
        val editing = original.copyTo(File(app.filesDir, "shot_edit.png"), true)
        attachment = Attachment(originalFile = original.absolutePath, editingFile = editing.absolutePath, mimeType = "image/png")

        // The ticket form's view model, shared through the registry's store, holds the attachment.
        SdkState.setApplication(app)
        val store = ViewModelStore().also { ComponentRegistry.setViewModelStore(it) }
        // The attachment goes into the view model before the fragment is committed below.
        ViewModelProvider(store, ViewModelFactories.createNewTicketViewModelFactory(ShakeReport()))[NewTicketViewModel::class.java]
            .attachments.add(attachment)

        // The SDK theme is set on the activity before setup, so the fragment inflates with it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.shake_sdk_AppTheme) }.setup().get()
        val fragment = TicketMarkFragment().apply { arguments = Bundle().apply { putString("attachmentId", attachment.id) } }
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        editor = fragment.requireView()
        val blur = editor.findViewById<BlurImageView>(R.id.shake_sdk_blur_view)
        // Child 1 of the BlurImageView must be an ImageView with a drawable and a non-zero height
        // before any stroke is sent to it.
        waitFor("screenshot loaded and laid out") { (blur.getChildAt(1) as ImageView).takeIf { it.drawable != null && it.height > 0 } }
    }

    @Test
    fun strokesAndBlurAreSavedIntoTheAttachmentsFileAndClearRemovesThem() {
        // A submit with no edits gives the baseline bitmap for the comparisons.
        val plain = submit()
        val ink = editor.findViewById<InkView>(R.id.shake_sdk_ink_view)
        // The ink stroke runs at one third of the view's height; the blur stroke below runs at two
        // thirds.
        val row = ink.height / 3f
        stroke(ink, row)
        tap(R.id.shake_sdk_tools_blur)
        stroke(editor.findViewById<BlurImageView>(R.id.shake_sdk_blur_view).getChildAt(1), ink.height * 2 / 3f)

        val edited = submit()
        assertTrue(attachment.drawings.isNotEmpty())
        assertTrue(attachment.blurs.isNotEmpty())
        assertEquals(plain.width to plain.height, edited.width to edited.height)
        // View coordinates are converted to bitmap rows. For example, an ink view 900 high gives
        // row 300, which maps to row 100 in the 300-pixel bitmap.
        val drawnRow = (row * edited.height / ink.height).toInt()
        // More than a quarter of the columns must differ within the five-row band around the
        // stroke.
        assertTrue("drawn row unchanged", differing(plain, edited, drawnRow) > edited.width / 4)
        // Row height/10, which is 30 here, lies above both strokes, so it must match the plain
        // image exactly.
        assertEquals("untouched row changed", 0, differing(plain, edited, edited.height / 10))

        tap(R.id.shake_sdk_tools_clear)
        assertTrue(ink.drawings.isEmpty())
        assertTrue(editor.findViewById<BlurImageView>(R.id.shake_sdk_blur_view).blurs.isEmpty())
        val cleared = submit()
        assertTrue(attachment.drawings.isEmpty() && attachment.blurs.isEmpty())
        // After clear and another submit, the saved file no longer shows the earlier stroke.
        assertEquals("drawn row still inked after clear", 0, differing(plain, cleared, drawnRow))
    }

    @Test
    fun paletteTellsItIsClosedOnceHidden() {
        val palette = editor.findViewById<PaletteView>(R.id.shake_sdk_palette_view)
        val screen = palette.paletteListener
        val states = mutableListOf<Boolean>()
        // Wraps the fragment's own listener by delegation, records each visibility change and
        // passes it on, so the screen still reacts as before.
        palette.paletteListener = object : PaletteView.PaletteListener by screen {
            override fun onVisibilityChanged(isOpen: Boolean) {
                states.add(isOpen)
                screen.onVisibilityChanged(isOpen)
            }
        }
        palette.show()
        // Idling for a second lets the show and hide run to completion before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        palette.hide()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(false, states.last())
    }

    /**
     * A horizontal drag at height y: down at 20% of the width, ten moves of 6% each, and up at
     * 80%, with event times 1 ms apart.
     */
    private fun stroke(view: View, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.width * 0.2f, y, 0))
        for (step in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, view.width * (0.2f + step * 0.06f), y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, view.width * 0.8f, y, 0))
    }

    private fun tap(id: Int) {
        // Clicks in the first second after the last one are ignored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        editor.findViewById<View>(id).performClick()
    }

    /** Presses submit and reads back the attachment's edited file. */
    private fun submit(): Bitmap {
        tap(R.id.shake_sdk_submit_button)
        // decodeFile reads the editing file as it stands once the click has been handled.
        return BitmapFactory.decodeFile(attachment.editingFile)
    }

    /**
     * Counts the columns where any of rows row-2 to row+2 differ, so a stroke a little thicker or
     * offset still counts. The row must lie at least 2 pixels from the top and bottom edges.
     */
    private fun differing(a: Bitmap, b: Bitmap, row: Int): Int = (0 until a.width).count { x ->
        (row - 2..row + 2).any { a.getPixel(x, it) != b.getPixel(x, it) }
    }
}
