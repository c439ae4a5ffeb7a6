/*
 * Shows the new-ticket form as a list of form components fed by NewTicketViewModel, with a
 * toolbar, a submit button and bottom sheets for attachments, pickers, limits and drawing info.
 * When the view is created, the fragment wires up the widgets and gets the view model from the
 * store held by ComponentRegistry, using a factory seeded with the draft report. It then
 * subscribes each view-model LiveData to one handler here and finally adds the draft's screenshot
 * and video paths. Actions such as screenshots, screen recording, inspect and finishing a submit
 * are passed on to `listener`, while files picked by the user go back into the view model.
 */
package com.syvinor.shake.internal

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File

internal class NewTicketFragment : ThemedFragment(R.layout.shake_sdk_new_ticket_fragment) {

    /**
     * Stays null until onViewCreated, and stays null for good if the registry returns no store;
     * every `viewModel?.` call then does nothing.
     */
    private var viewModel: NewTicketViewModel? = null
    /**
     * Created in setupToolbar and attached in setupRecyclerView, so setupToolbar must run first or
     * the list scrolls without the title fade.
     */
    private var scrollListener: ScrollFadeListener? = null

    /**
     * Read once when the fragment is built; the view model is kept in this store, not in the
     * fragment's own one.
     */
    private val viewModelStore: ViewModelStore? = ComponentRegistry.getViewModelStore()
    private val draft: ShakeInvocationData? = ComponentRegistry.getShakeInvocationData()
    private val componentAdapter = ComponentListAdapter()

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. The callback gets null when the user backs out of the
     * picker, and that case is ignored.
     */
    private val attachmentLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            viewModel?.addOtherAttachment(uri)
        }
    }

    // ─── Setup ────────────────────────────────────────────────────────────────

    private fun setupToolbar() {
        // If the fragment is not attached, the context is null and the toolbar is left with no
        // navigation icon.
        val arrowDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.shake_sdk_ic_back) }

        val toolbarContainer = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar: MaterialToolbar? = toolbarContainer?.findViewById(R.id.shake_sdk_toolbar)
        toolbar?.navigationIcon = arrowDrawable
        toolbar?.setNavigationOnClickListener {
            goBack()
        }

        val closeMenuItem = toolbar?.menu?.findItem(R.id.shake_sdk_action_close)
        closeMenuItem?.setOnMenuItemClickListener {
            closeShake()
            true
        }

        val toolbarTitle = toolbarContainer?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        toolbarTitle?.text = context?.getString(R.string.shake_sdk_new_ticket_title)

        // The title view is handed over so the listener can change it while the list scrolls.
        scrollListener = ScrollFadeListener(toolbarTitle)
    }

    private fun setupRecyclerView() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = componentAdapter
        scrollListener?.let { recyclerView?.addOnScrollListener(it) }
    }

    private fun setupSubmitButton() {
        val submitButton = view?.findViewById<AppCompatButton>(R.id.shake_sdk_submit_button)
        submitButton?.setOnClickListener {
            viewModel?.submitReport()
        }

        val background = view?.findViewById<AppCompatButton>(R.id.shake_sdk_background_submit_button)
        // With no context the colour falls back to 0, which is fully transparent in ARGB.
        val backgroundColor = context?.let {
            ContextCompat.getColor(it, R.color.shake_sdk_primary_color)
        } ?: 0
        background?.setBackgroundColor(backgroundColor)
    }

    // ─── State rendering ─────────────────────────────────────────────────────

    private fun renderState(uiState: ChatUiState) {
        // Each emission replaces the adapter's whole list with the new items.
        componentAdapter.submitList(uiState.items)
    }

    // ─── Dialogs ─────────────────────────────────────────────────────────────

    private fun showAddAttachmentDialog(value: Boolean) {
        val items = ArrayList<ListDialogItem>()

        // The ids 0, 1 and 2 given here are the keys that the onItemClick `when` below matches on.
        items.add(ListDialogItem(
            0,
            requireContext().getString(R.string.shake_sdk_dialog_add_attachment_grab_screenshot),
            ContextCompat.getDrawable(requireContext(), R.drawable.shake_sdk_ic_add_attachment_grab_screenshot)
        ))

        // Below API 34 screen recording is always offered. On 34 and above it is offered only if
        // FOREGROUND_SERVICE_MEDIA_PROJECTION is granted, so the sheet can have two or three rows.
        if (Build.VERSION.SDK_INT < 34 ||
            android.content.pm.PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(requireContext(), "android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION")
        ) {
            items.add(ListDialogItem(
                1,
                requireContext().getString(R.string.shake_sdk_dialog_add_attachment_record_screen),
                ContextCompat.getDrawable(requireContext(), R.drawable.shake_sdk_ic_add_attachment_record_screen)
            ))
        }

        items.add(ListDialogItem(
            2,
            requireContext().getString(R.string.shake_sdk_dialog_add_attachment_browse_locations),
            ContextCompat.getDrawable(requireContext(), R.drawable.shake_sdk_ic_add_attachment_browse_locations)
        ))

        val sheet = ListBottomSheet(R.string.shake_sdk_dialog_add_attachment_title, null, items)
        // Any id other than 0, 1 or 2 does nothing.
        sheet.onItemClick = { item ->
            when (item.id) {
                0 -> onGrabScreenshot()
                1 -> onRecordScreen()
                2 -> launchFilePicker()
            }
        }
        sheet.build(context).show()
    }

    private fun showPickerDialog(event: PickerComponent) {
        val options = ArrayList<ListDialogItem>()
        for (component in event.items) {
            // The label prefers a ready string, then a string resource, and ends up empty if
            // neither is set. A component with only `text` set shows that resource, and one with
            // neither shows "".
            val label = component.textValue
                ?: (component.text?.let { context?.getString(it) })
                ?: ""
            // The icon follows the same order (ready drawable, then resource) but stays null when
            // neither is set.
            val icon = component.iconValue
                ?: (component.icon?.let { ContextCompat.getDrawable(requireContext(), it) })
            options.add(ListDialogItem(component.id, label, icon))
        }
        val sheet = ListBottomSheet(event.titleRes, event.subtitle, options)
        sheet.onItemClick = { item ->
            viewModel?.onPickerItemSelected(event, item.id)
        }
        sheet.build(context).show()
    }

    private fun showAttachmentsLimitDialog(value: Boolean) {
        val title = context?.getString(R.string.shake_sdk_dialog_attachments_num_limit_title)
        val message = context?.getString(
            R.string.shake_sdk_dialog_attachments_num_limit_message,
            "10"
        )
        val buttonText = context?.getString(R.string.shake_sdk_dialog_attachments_limit_button)

        val sheet = MessageBottomSheet(title, message, buttonText)
        sheet.build(context).show()
    }

    private fun showAttachmentSizeLimitDialog(attachmentSize: Long) {
        val title = context?.getString(R.string.shake_sdk_dialog_attachments_size_limit_title)
        val message = context?.getString(
            R.string.shake_sdk_dialog_attachments_size_limit_message,
            "10",
            (attachmentSize / (1024 * 1024)).toString()
        )
        val buttonText = context?.getString(R.string.shake_sdk_dialog_attachments_limit_button)

        val sheet = MessageBottomSheet(title, message, buttonText)
        sheet.build(context).show()
    }

    private fun showDrawingInfoDialog(value: Boolean) {
        val title = context?.getString(R.string.shake_sdk_dialog_drawing_info_title)
        val message = context?.getString(R.string.shake_sdk_dialog_drawing_info_message)
        val buttonText = context?.getString(R.string.shake_sdk_dialog_drawing_info_button)

        val sheet = MessageBottomSheet(title, message, buttonText)
        sheet.build(context).show()
    }

    // ─── Actions ─────────────────────────────────────────────────────────────

    private fun onGrabScreenshot() {
        listener?.takeScreenshot()
    }

    private fun onRecordScreen() {
        listener?.recordScreen()
    }

    private fun launchFilePicker() {
        attachmentLauncher.launch("*/*")
    }

    private fun openImageAttachment(attachment: Attachment) {
        listener?.showTicketMark(attachment)
    }

    private fun onAttachmentClicked(attachment: Attachment) {
    }

    private fun openAttachment(attachment: Attachment) {
        // Opens the attachment's editingFile path with its stored MIME type.
        openFile(attachment.editingFile, attachment.mimeType)
    }

    private fun openLogoLink(value: Boolean) {
        // The activity is null once the fragment is detached, so no URL is opened then.
        val uri = activity?.getString(R.string.shake_sdk_logo_link)
        if (uri != null) {
            ActivityUtils.openUrl(requireActivity(), uri)
        }
    }

    private fun openInspect(value: Boolean) {
        listener?.showInspect()
    }

    private fun onSubmitFinished(value: Boolean) {
        listener?.onSubmitFinished()
    }

    private fun openFile(path: String, mimeType: String) {
        try {
            // A file path cannot be given to another app as-is. It is turned into a content URI,
            // and the read-permission flag lets the receiving app open it.
            context?.let { context ->
                val uri = FileProviderHelper.getUriForFile(context, File(path))
                Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, mimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(this)
                }
            }
        } catch (exception: Exception) {
            // Errors such as no app being able to handle the type are only logged, so a failed
            // open leaves the screen as it is.
            Logger.debug("Failed to open file", exception)
        }
    }

    // ─── Visibility helpers ───────────────────────────────────────────────────

    private fun setSubmitEnabled(enabled: Boolean) {
        val button = view?.findViewById<MaterialButton>(R.id.shake_sdk_submit_button)
        // Besides being disabled, the button drops to 30% opacity so it looks inactive.
        if (enabled) {
            button?.alpha = 1f
            button?.isEnabled = true
        } else {
            button?.alpha = 0.3f
            button?.isEnabled = false
        }
    }

    private fun setBadgeVisible(visible: Boolean) {
        val toolbarContainer = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarContainer?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // GONE rather than INVISIBLE, so the hidden badge takes up no space in the toolbar.
        badge?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.track(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the toolbar creates scrollListener, which setupRecyclerView then
        // attaches.
        setupToolbar()
        setupRecyclerView()
        setupSubmitButton()

        // With no draft, both paths become empty strings instead of null.
        val screenshotPath = draft?.screenshotPath ?: ""
        val videoPath = draft?.videoPath ?: ""
        // With no draft, a fresh default ShakeReport seeds the factory.
        val report = draft?.shakeReport ?: ShakeReport()

        // ViewModelProvider returns the NewTicketViewModel already in the store if there is one,
        // so the factory and its report are used only when the first instance is made.
        viewModel = viewModelStore?.let {
            ViewModelProvider(
                it,
                ViewModelFactories.createNewTicketViewModelFactory(report)
            )[NewTicketViewModel::class.java]
        }

        // Every observer is tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed and added again on the next onViewCreated.
        viewModel?.formItemsLiveData?.observe(viewLifecycleOwner) { uiState ->
            renderState(uiState)
        }

        viewModel?.fileAttachEvent?.observe(viewLifecycleOwner) { value ->
            showAddAttachmentDialog(value)
        }

        viewModel?.videoAttachEvent?.observe(viewLifecycleOwner) { attachment ->
            openAttachment(attachment)
        }

        viewModel?.imageAttachEvent?.observe(viewLifecycleOwner) { attachment ->
            openImageAttachment(attachment)
        }

        viewModel?.otherAttachEvent?.observe(viewLifecycleOwner) { attachment ->
            onAttachmentClicked(attachment)
        }

        viewModel?.pickerEvent?.observe(viewLifecycleOwner) { event ->
            showPickerDialog(event)
        }

        viewModel?.inspectEvent?.observe(viewLifecycleOwner) { value ->
            openInspect(value)
        }

        viewModel?.logoPressed?.observe(viewLifecycleOwner) { value ->
            openLogoLink(value)
        }

        viewModel?.fileTooLargeEvent?.observe(viewLifecycleOwner) { attachmentSize ->
            showAttachmentSizeLimitDialog(attachmentSize)
        }

        viewModel?.fileLimitEvent?.observe(viewLifecycleOwner) { value ->
            showAttachmentsLimitDialog(value)
        }

        viewModel?.drawingPromptEvent?.observe(viewLifecycleOwner) { value ->
            showDrawingInfoDialog(value)
        }

        viewModel?.hasUnreadMessages?.observe(viewLifecycleOwner) { visible ->
            setBadgeVisible(visible)
        }

        viewModel?.submittedEvent?.observe(viewLifecycleOwner) { value ->
            onSubmitFinished(value)
        }

        viewModel?.canSubmit?.observe(viewLifecycleOwner) { enabled ->
            setSubmitEnabled(enabled)
        }

        // Runs on every view creation, after all observers are attached, so any emissions these
        // calls cause reach the handlers above.
        viewModel?.addScreenshotAttachment(screenshotPath)
        viewModel?.addVideoAttachment(videoPath)
        viewModel?.checkDrawingPrompt()
    }

    companion object

}
