/*
 * Lets the user mark up a screenshot attachment with ink strokes and blurs, then stores the edited
 * image. onViewCreated finds the views, picks the attachment named by the "attachmentId" argument
 * from a NewTicketViewModel in the shared view model store, and passes it to a fragment-scoped
 * EditorViewModel whose live data drives bitmap loading and palette selection. The palette button
 * fades the tool bar out and then opens the palette, and closing the palette fades the bar back
 * in. Submitting snapshots the screenshot, crops it to the blur view and hands drawings, blurs and
 * image to both view models.
 */
package com.syvinor.shake.internal

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.view.BlurImageView
import com.syvinor.shake.internal.view.InkView
import com.syvinor.shake.internal.view.PaletteView
import com.syvinor.shake.internal.view.ShakeLogoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TicketMarkFragment : ThemedFragment(R.layout.shake_sdk_ticket_mark_fragment) {

    /**
     * Nullable store: when it is null, attachmentsViewModel stays null, no attachment is found and
     * submit skips rebuilding form items.
     */
    private val modelStore = ComponentRegistry.getViewModelStore()
    private var markViewModel: EditorViewModel? = null
    private var attachmentsViewModel: NewTicketViewModel? = null

    private var inkView: InkView? = null
    private var blurView: BlurImageView? = null
    private var clearButton: ImageView? = null
    private var drawButton: ImageView? = null
    private var blurButton: ImageView? = null
    private var paletteButton: ImageView? = null
    private var buttonsBar: View? = null
    private var paletteView: PaletteView? = null

    /**
     * Created once by initAnimators and both aimed at buttonsBar, so they are only usable after
     * setupToolButtons has found that bar.
     */
    private var fadeInAnimator: Animator? = null
    private var fadeOutAnimator: Animator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setupToolButtons must run before initAnimators so the animators get a
        // non-null target, and updateToolButtons(drawButton) runs last so draw mode starts
        // highlighted with the ink view's current color.
        setupButtons()
        setupBlurAndInkViews()
        setupPalette()
        setupToolButtons()
        updateLogoVisibility()
        initAnimators()
        updateToolButtons(drawButton)

        val attachmentId = arguments?.getString("attachmentId")
        // ViewModelProvider reuses an existing NewTicketViewModel in the shared store, so the
        // factory's empty ShakeReport is only used when none exists yet.
        attachmentsViewModel = modelStore?.let {
            ViewModelProvider(
                it,
                ViewModelFactories.createNewTicketViewModelFactory(ShakeReport())
            )
        }?.get(NewTicketViewModel::class.java)
        // If no attachment's id equals the argument, attachment is null and that null is what the
        // editor receives.
        val attachment = attachmentsViewModel?.attachments?.firstOrNull { it.id == attachmentId }
        markViewModel = ViewModelProvider(
            this,
            ViewModelFactories.createEditorViewModelFactory()
        )[EditorViewModel::class.java]

        // Observers are bound to the view lifecycle, so they stop with the view while the
        // fragment-scoped EditorViewModel keeps its state.
        markViewModel?.attachmentLiveData?.observe(viewLifecycleOwner) { loadAttachment(it) }
        markViewModel?.selectedColorLiveData?.observe(viewLifecycleOwner, ::updateSelectedIndex)
        markViewModel?.setAttachment(attachment)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateLogoVisibility()
    }

    override fun onDestroyView() {
        // Detaching the listener stops palette callbacks from touching this fragment's fields
        // after its view is gone.
        paletteView?.setPaletteListener(null)
        super.onDestroyView()
    }

    private fun loadAttachment(attachment: Attachment?) {
        // The bitmap is read on the IO dispatcher, then blurs and drawings are applied back on the
        // main thread; the view lifecycle scope cancels the load if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) { FileUtils.loadBitmap(attachment?.originalFile) }

            blurView?.loadBlurs(bitmap, attachment?.blurs)
            inkView?.setDrawings(attachment?.drawings)
        }
    }

    private fun submit() {
        // Missing views fall back to empty lists, so the view model always gets non-null
        // collections.
        val drawings = inkView?.drawings ?: ArrayList()
        val blurs = blurView?.blurs ?: ArrayList()
        val bitmap = captureEditedBitmap()

        markViewModel?.setDrawingsAndBlurs(drawings, blurs)
        markViewModel?.saveEditedImage(bitmap)
        attachmentsViewModel?.buildFormItems()
    }

    /**
     * Draws the whole screenshot container into a bitmap of its size, then cuts out the blur
     * view's rectangle. Example: a 1080x1920 container with the blur view at left 40, top 100,
     * right 1040, bottom 1700 yields a 1000x1600 image starting at (40, 100).
     */
    private fun captureEditedBitmap(): Bitmap {
        val container = view?.findViewById<ViewGroup>(R.id.shake_sdk_screenshot_container)
        val containerWidth = container?.width ?: 0
        val containerHeight = container?.height ?: 0
        val bitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        container?.draw(canvas)

        // Crop the container snapshot to the area covered by the blur view
        val cropArea = ViewInspector.getRectRelativeTo(blurView, container)

        val cropWidth = cropArea.right - cropArea.left
        val cropHeight = cropArea.bottom - cropArea.top
        val editedBitmap =
            Bitmap.createBitmap(bitmap, cropArea.left, cropArea.top, cropWidth, cropHeight)

        // The full-size snapshot is no longer needed once the crop has been created.
        bitmap.recycle()

        return editedBitmap
    }

    private fun setupButtons() {
        view?.findViewById<ImageButton>(R.id.shake_sdk_submit_button)?.setSafeClickListener {
            // submit runs before goBack so the views are still attached while the edited bitmap is
            // captured.
            submit()
            goBack()
        }

        view?.findViewById<ImageButton>(R.id.shake_sdk_close_button)?.setSafeClickListener {
            goBack()
        }
    }

    private fun updateSelectedIndex(colorIndex: Int?) {
        // A null index from the live data selects the first palette color.
        paletteView?.setSelectedIndex(colorIndex ?: 0)
    }

    private fun setupPalette() {
        val context = view
        val colors = activity?.resources?.getIntArray(R.array.shake_sdk_palette)

        paletteView = context?.findViewById<PaletteView?>(R.id.shake_sdk_palette_view)
            ?.apply {
                setPaletteListener(object : PaletteView.PaletteListener {
                    override fun onColorSelected(index: Int, color: Int) {
                        // The ink color is set before the draw button is clicked, so
                        // updateToolButtons tints the draw button with the new color.
                        inkView?.setColor(color)
                        drawButton?.callOnClick()

                        markViewModel?.setSelectedColor(index)
                    }

                    override fun onVisibilityChanged(isOpen: Boolean) {
                        // Only the closing case is handled here; opening is started by the
                        // fade-out animator's end callback.
                        if (isOpen.not()) {
                            buttonsBar?.visibility = View.VISIBLE
                            startFadeIn()
                        }
                    }
                })

                setPaletteColors(colors)
            }
    }

    private fun setupBlurAndInkViews() {
        blurView =
            view?.findViewById<BlurImageView>(R.id.shake_sdk_blur_view)?.apply {
                // Without a theme loader the corners stay square (radius 0).
                setBorderRadius(themeLoader?.borderRadius ?: 0f)
            }

        inkView = view?.findViewById<InkView?>(R.id.shake_sdk_ink_view)
            ?.apply {
                setMinStrokeWidth(1.5F)
            }

        inkView?.apply {
            setMaxStrokeWidth(6f)
            setBorderRadius(themeLoader?.borderRadius ?: 0f)
            // Touching the canvas closes an open palette without consuming the event
            setOnTouchListener { view, event ->
                paletteView
                    ?.let { if (it.isVisible) it.hide() }

                // Returning false lets the ink view still handle the touch after the palette has
                // been hidden.
                false
            }

        }
    }

    private fun setupToolButtons() {
        val context = view

        buttonsBar = context?.findViewById(R.id.shake_sdk_buttons_bar)

        drawButton = context?.findViewById<ImageView?>(R.id.shake_sdk_tools_draw)
            ?.apply {
                setSafeClickListener {
                    Logger.debug("'Draw' pressed")

                    // Draw and blur are distinguished only by this flag on the ink view plus the
                    // button highlight.
                    inkView?.setDrawingEnabled(true)
                    updateToolButtons(this)
                }
            }

        blurButton = context?.findViewById<ImageView?>(R.id.shake_sdk_tools_blur)
            ?.apply {
                setSafeClickListener {
                    Logger.debug("'Blur' pressed")

                    inkView?.setDrawingEnabled(false)
                    updateToolButtons(this)
                }
            }

        clearButton = context?.findViewById<ImageView?>(R.id.shake_sdk_tools_clear)
            ?.apply {
                setSafeClickListener {
                    Logger.debug("'Clear' pressed")

                    // Clear wipes both layers at once: strokes and blurs.
                    inkView?.clear()
                    blurView?.resetBlurs()
                }
            }

        paletteButton = context?.findViewById<ImageView?>(R.id.shake_sdk_tools_palette)
            ?.apply {
                setSafeClickListener {
                    Logger.debug("'Palette' pressed")

                    // Disabled so repeated taps can't restart the sequence; onAnimationEnd
                    // re-enables it.
                    isEnabled = false
                    startFadeOut()
                }
            }
    }

    /**
     * Only draw and blur take part; the toggled one gets the ink color, the other the theme's
     * secondary text color in SRC_IN mode. A null argument tints both with the secondary color.
     */
    private fun updateToolButtons(toggledButton: ImageView?) {
        listOfNotNull(drawButton, blurButton)
            .forEach {
                if (it == toggledButton) {
                    it.setColorFilter(inkView?.color ?: 0)
                } else {
                    it.setColorFilter(
                        ThemeColors.resolveColor(themeLoader?.secondaryTextColor ?: 0),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
    }

    private fun updateLogoVisibility() {
        val logoView = view?.findViewById<ShakeLogoView>(R.id.shake_sdk_logoview)
        // The logo is hidden in landscape and re-evaluated from onConfigurationChanged.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logoView?.visibility = View.GONE
        } else {
            logoView?.visibility = View.VISIBLE
        }
    }

    private fun initAnimators() {
        fadeInAnimator = createFadeInAnimator()
        fadeOutAnimator = createFadeOutAnimator()
    }

    private fun createFadeInAnimator(): Animator {
        return AnimatorInflater.loadAnimator(activity, R.animator.shake_sdk_fade_in).apply {
            // The 100 ms duration overrides whatever the animator resource declares.
            duration = 100
            setTarget(buttonsBar)
        }
    }

    private fun createFadeOutAnimator(): Animator {
        return AnimatorInflater.loadAnimator(activity, R.animator.shake_sdk_fade_out).apply {
            duration = 100
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Forces the bar visible so the fade-out is seen even if the bar was hidden.
                    buttonsBar?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // At the end the bar is removed from layout, the palette opens in its place
                    // and the palette button works again.
                    buttonsBar?.visibility = View.GONE
                    paletteView?.show()
                    paletteButton?.isEnabled = true
                }
            })
            setTarget(buttonsBar)
        }
    }

    private fun startFadeIn() {
        fadeInAnimator?.apply {
            // A request while the animation is already running is ignored instead of restarting
            // it.
            if (!isRunning) {
                start()
            }
        }
    }

    private fun startFadeOut() {
        fadeOutAnimator?.apply {
            if (!isRunning) {
                start()
            }
        }
    }

    companion object {
    }
}
