/*
 * Turns a configured ticket form into a list of screen rows, keeps what the user enters across
 * rebuilds, and submits the report. Each row carries lambdas bound to private handlers. A handler
 * updates the stored text, toggle, picker or attachment state, then calls buildFormItems, which
 * rebuilds every row from the form components and that state and publishes a fresh ChatUiState.
 * One-shot SingleEventLiveData events ask the view to open pickers, attachment viewers or the file
 * chooser, or to show limits and prompts. submitReport passes the report, attachments and current
 * rows to the enricher and then notifies the global submit listener.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.net.Uri
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakePicker
import com.syvinor.shake.form.ShakeTextInput
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.launch

/**
 * Every collaborator after form is nullable: a null submitter skips enrichment, a null
 * attachmentFactory means no attachment is ever added, and a null unread-messages use case means
 * hasUnreadMessages never emits.
 */
internal class NewTicketViewModel(
    application: Application,
    val report: ShakeReport,
    private val form: ShakeForm,
    private val submitter: ReportEnricher?,
    private val attachmentFactory: AttachmentFactory?,
    private val hasUnreadTicketMessagesUseCase: HasUnreadTicketMessagesUseCase?,
) : AndroidViewModel(application) {

    /**
     * Holds a whole new ChatUiState on each rebuild and is never patched in place.
     */
    val formItemsLiveData = MutableLiveData<ChatUiState>()
    val fileAttachEvent = SingleEventLiveData<Boolean>()
    val videoAttachEvent = SingleEventLiveData<Attachment>()
    val imageAttachEvent = SingleEventLiveData<Attachment>()
    val otherAttachEvent = SingleEventLiveData<Attachment>()
    /**
     * Typed as MutableLiveData, but the instance is a SingleEventLiveData like the other event
     * fields.
     */
    val pickerEvent: MutableLiveData<PickerComponent> = SingleEventLiveData<PickerComponent>()
    val inspectEvent = SingleEventLiveData<Boolean>()
    val logoPressed = SingleEventLiveData<Boolean>()
    /**
     * Carries the size in bytes of the file that was rejected.
     */
    val fileTooLargeEvent = SingleEventLiveData<Long>()
    val fileLimitEvent = SingleEventLiveData<Boolean>()
    val drawingPromptEvent = SingleEventLiveData<Boolean>()
    val hasUnreadMessages = SingleEventLiveData<Boolean>()
    val submittedEvent = SingleEventLiveData<Boolean>()
    /**
     * Holds no value until the first text change, because only onTextFieldChanged sets it.
     */
    val canSubmit = MutableLiveData<Boolean>()
    /**
     * Index i here matches index i of the attachment rows, since toAttachmentItems maps this list
     * in order and the row callbacks pass those indices back.
     */
    val attachments = ArrayList<Attachment>()
    /**
     * These four maps are keyed by component id and outlive each rebuild, so entered state
     * survives buildFormItems.
     */
    private val textValues = HashMap<Int, String?>()
    private val toggleValues = HashMap<Int, Boolean>()
    private val pickerSelections = HashMap<Int, Int>()
    /**
     * A field gets an entry only once it has been edited, so untouched required fields never make
     * canSubmit false.
     */
    private val fieldValidity = HashMap<Int, Boolean>()

    /**
     * buildFormItems runs first, so formItemsLiveData already has a value before the prompt and
     * unread-message events can fire.
     */
    init {
        buildFormItems()
        checkDrawingPrompt()
        observeUnreadMessages()
    }

    private fun observeUnreadMessages() {
        // Collection goes on until viewModelScope is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Forwards every emitted unread-messages value to the view
            hasUnreadTicketMessagesUseCase?.execute(null)?.collect { value ->
                hasUnreadMessages.value = value
            }
        }
    }

    private fun toAttachmentItems(
        attachments: List<Attachment>,
    ): MutableList<IdentifiedItem> {
        // The kind checks are not exclusive: a later match replaces an earlier one (other over
        // image over video), and an attachment matching none becomes a plain IdentifiedItem.
        return attachments.map { item ->
            var newItem = IdentifiedItem()
            if (item.isVideo()) {
                newItem = FilesVideoItem(item.id, item.copy())
            }
            if (item.isImage()) {
                newItem = FilesImageItem(item.id, item.copy())
            }
            if (item.isOther()) {
                newItem = OtherAttachmentItem(item.id, item.copy())
            }
            newItem
        }.toMutableList().apply {
            // The add button always comes last, so the list has attachments.size + 1 entries and
            // attachment rows keep their attachments indices.
            add(FilesAddButtonItem())
        }
    }

    /**
     * Example: a required email field with "abc" fails the validator and is invalid; an optional
     * one left blank is valid even with a validator.
     */
    private fun onTextFieldChanged(field: InputItem, text: String) {
        textValues[field.id] = text
        val validator = field.validator
        // Required fields must be filled in and valid, optional ones may also stay blank
        val isValid = if (field.required) {
            text.isNotBlank() && (validator == null || validator(text))
        } else {
            text.isBlank() || (validator == null || validator(text))
        }
        fieldValidity[field.id] = isValid
        // Submit is allowed only while no recorded field is invalid; one false entry among any
        // number of true ones gives false.
        canSubmit.value = !fieldValidity.containsValue(false)
        // Rebuilding makes the new row start from the stored text instead of the component's
        // initial value.
        buildFormItems()
    }

    /**
     * Used only by email rows, to record the validation state the row reports; buildFormItems
     * reads it to show or hide the error row.
     */
    private fun onToggleChanged(field: InputItem, value: Boolean) {
        toggleValues[field.id] = value
        buildFormItems()
    }

    private fun onImageAttachmentPressed(index: Int) {
        Logger.debug("Image attachment pressed: $index")
        // The index comes from the attachment row and is used directly on attachments.
        imageAttachEvent.value = attachments[index]
    }

    private fun onVideoAttachmentPressed(index: Int) {
        Logger.debug("Video attachment pressed: $index")
        videoAttachEvent.value = attachments[index]
    }

    private fun onOtherAttachmentPressed(index: Int) {
        Logger.debug("Other attachment pressed: $index")
        otherAttachEvent.value = attachments[index]
    }

    private fun onFileAttachPressed() {
        Logger.debug("File attach pressed")
        // Example: with 10 attachments already held, pressing add emits fileLimitEvent instead of
        // opening the file chooser.
        if (attachments.size >= 10) {
            Logger.info("File number limit reached.")
            fileLimitEvent.value = true
        } else {
            fileAttachEvent.value = true
        }
    }

    private fun onFileRemovePressed(index: Int) {
        Logger.debug("File removed pressed: $index")
        // The rebuild after removal renumbers the attachment rows so their indices match the
        // shortened list again.
        attachments.removeAt(index)
        buildFormItems()
    }

    private fun onPickerPressed(picker: PickerComponent) {
        Logger.debug("Picker pressed")
        pickerEvent.value = picker
    }

    private fun onInspectPressed() {
        Logger.debug("Inspect button pressed")
        inspectEvent.value = true
    }

    private fun onLogoPressed() {
        logoPressed.value = true
    }

    /**
     * Rebuilds from scratch: a heading first, then one or two rows per form component in form
     * order, then the logo. Component types not matched by the when add no row.
     */
    fun buildFormItems() {
        val uiState = ChatUiState()
        uiState.items.add(HeadingItem(R.string.shake_sdk_new_ticket_title))
        for (component in form.components) {
            when (component) {
                is ShakeTitle -> {
                    val inputItem = InputItem(
                        component.key,
                        component.label,
                        component.labelValue,
                        textValues[component.id] ?: component.initialValue,
                        minLines = 1,
                        inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        id = component.id,
                        tag = component.type,
                        required = component.required,
                    )
                    // The lambda captures this row, so the handler gets its id, required flag and
                    // validator.
                    inputItem.onTextChange = { updatedText ->
                        onTextFieldChanged(inputItem, updatedText)
                    }
                    uiState.items.add(inputItem)
                    // A default ValidationItem follows each text row, so title and text rows never
                    // show an error row.
                    uiState.items.add(ValidationItem())
                }

                is ShakeTextInput -> {
                    val inputItem = InputItem(
                        component.key,
                        component.label,
                        component.labelValue,
                        textValues[component.id] ?: component.initialValue,
                        minLines = 1,
                        inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        id = component.id,
                        tag = component.type,
                        required = component.required,
                    )

                    inputItem.onTextChange = { updatedText ->
                        onTextFieldChanged(inputItem, updatedText)
                    }
                    uiState.items.add(inputItem)
                    uiState.items.add(ValidationItem())
                }

                is ShakeEmail -> {
                    val inputItem = InputItem(
                        component.key,
                        component.label,
                        component.labelValue,
                        textValues[component.id] ?: component.initialValue,
                        maxLines = 1,
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        id = component.id,
                        tag = component.type,
                        required = component.required,
                        validator = EmailValidator::isValidEmail,
                    )

                    inputItem.onTextChange = { updatedText ->
                        onTextFieldChanged(inputItem, updatedText)
                    }
                    inputItem.onValidationChange = { updatedValue ->
                        onToggleChanged(inputItem, updatedValue)
                    }
                    // With no reported validation state it defaults to valid, so the email error
                    // starts hidden.
                    val isValid = toggleValues[inputItem.id] ?: true
                    uiState.items.add(inputItem)
                    uiState.items.add(
                        ValidationItem(
                            R.string.shake_sdk_new_ticket_email_error,
                            !isValid,
                            id = inputItem.id,
                        ),
                    )
                }

                is ShakePicker -> {
                    // Each PickerItem's index is its position in component.items, matching the
                    // index later passed to onPickerItemSelected.
                    val items = component.items.mapIndexed { index, it ->
                        PickerItem(
                            index,
                            it.icon,
                            it.iconValue,
                            it.key,
                            it.text,
                            it.textValue,
                            it.tag,
                        )
                    }.toList()
                    val pickerItem = PickerComponent(
                        component.key,
                        component.labelValue,
                        component.label,
                        items,
                        pickerSelections[component.id] ?: 0,
                        id = component.id,
                        tag = component.type,
                    )
                    // The view gets this component through pickerEvent, and the user's choice
                    // returns through onPickerItemSelected.
                    pickerItem.action = {
                        onPickerPressed(pickerItem)
                    }
                    uiState.items.add(pickerItem)
                }

                is ShakeInspectButton -> {
                    val inspectButton =
                        OptionItem(
                            R.string.shake_sdk_new_ticket_button_inspect,
                            { onInspectPressed() },
                            id = component.id,
                            tag = component.type,
                        )
                    uiState.items.add(inspectButton)
                }

                is ShakeAttachments -> {
                    val filesItem =
                        AttachmentsItem(
                            files = toAttachmentItems(attachments),
                            onAddClick = { onFileAttachPressed() },
                            onRemoveClick = { onFileRemovePressed(it) },
                            onVideoClick = { onVideoAttachmentPressed(it) },
                            onImageClick = { onImageAttachmentPressed(it) },
                            onOtherClick = { onOtherAttachmentPressed(it) },
                            id = component.id,
                            tag = component.type,
                        )
                    uiState.items.add(filesItem)
                }
            }
        }
        val logoItem = LogoComponent(
            R.string.shake_sdk_logo_text,
            R.drawable.shake_sdk_ic_logo_small,
            onPressed = { onLogoPressed() },
        )
        uiState.items.add(logoItem)
        // LiveData's setValue must run on the main thread, so every path that ends in a rebuild
        // must be called there.
        formItemsLiveData.value = uiState
    }

    /**
     * The flag is written before the event is sent, so once it is stored as true this method emits
     * nothing.
     */
    fun checkDrawingPrompt() {
        val context = getApplication<Application>()
        if (!PreferenceStore.getBoolean(context, "is_drawing_prompt_shown")) {
            PreferenceStore.putBoolean(context, "is_drawing_prompt_shown", true)
            drawingPromptEvent.value = true
        }
    }

    /**
     * The chosen index is stored under the picker's id, and the rebuild shows it as the selection.
     */
    fun onPickerItemSelected(picker: PickerComponent, index: Int) {
        Logger.debug("Picker item selected")
        pickerSelections[picker.id] = index
        buildFormItems()
    }

    fun addScreenshotAttachment(path: String) {
        // A path already held as an attachment's originalFile is skipped, so the same screenshot
        // is not added twice.
        val attachmentExists = attachments.any {
            it.originalFile == path
        }

        if (!attachmentExists) {
            Logger.debug("Adding screenshot attachment: $path")

            val attachment = attachmentFactory?.createImageAttachment(path)
            // If the factory returns null, nothing is added and no rebuild happens.
            if (attachmentFactory != null && attachment != null) {
                attachments.add(attachment)
                buildFormItems()
            }
        }
    }

    fun addVideoAttachment(path: String) {
        val attachmentExists = attachments.any {
            it.originalFile == path
        }

        if (!attachmentExists) {
            Logger.debug("Adding video attachment: $path")

            // Same duplicate and null rules as addScreenshotAttachment, using the video factory
            // method.
            val attachment = attachmentFactory?.createVideoAttachment(path)
            if (attachmentFactory != null && attachment != null) {
                attachments.add(attachment)
                buildFormItems()
            }
        }
    }

    fun addOtherAttachment(uri: Uri) {
        val context = getApplication<Application>()
        // Example: a file of exactly 10485760 bytes is rejected, because the check uses >=; one
        // byte smaller is accepted.
        val fileSize = FileUtils.getFileSize(context, uri)
        // 10 MB upper limit for a single attached file
        if (fileSize >= 10485760L) {
            Logger.info("File size is too large.")
            fileTooLargeEvent.value = fileSize
        } else {
            Logger.debug("Adding other attachment: $uri")

            // Unlike the path-based adders, this one does not check for a duplicate before adding.
            val attachment = attachmentFactory?.createAttachment(uri)
            if (attachmentFactory != null && attachment != null) {
                attachments.add(attachment)
                buildFormItems()
            }
        }
    }

    fun submitReport() {
        Logger.debug("Send button pressed")
        // Set before enrichment, so the enricher already sees the report flagged as user-reported.
        report.userReported = true
        // Passes the rows last published by buildFormItems, which hold what the user currently
        // sees, along with the attachments.
        submitter?.attachToReport(report, attachments, formItemsLiveData.value?.items)
        val type = if (report.isCrashReport) "crash" else "feedback"
        // Null labels and values become empty strings; if two fields share a label, associate
        // keeps the later one.
        val customFields = report.customFields?.associate {
            (it.label ?: "") to (it.value ?: "")
        } ?: mapOf()
        // If there is no global configuration or no listener, this step is skipped and submission
        // still goes on.
        SdkState.getGlobalReportConfiguration()?.shakeSubmitListener?.onShakeSubmit(
            type,
            customFields,
        )
        // Sent after the listener call, so the view reacts only once the listener has been
        // notified.
        submittedEvent.value = true
    }
}
