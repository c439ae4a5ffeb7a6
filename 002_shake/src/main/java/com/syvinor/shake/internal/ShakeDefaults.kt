/*
 * Supplies the built-in home actions, theme and ticket form, and normalizes actions and forms
 * supplied from elsewhere. Each create function builds a fresh object from resource ids.
 * normalizeActions returns a new filtered list, and it fills missing titles and icons on the
 * action objects themselves. prepareForm edits the given form in place: it first gives picker
 * items a default icon where they have none, then drops repeated components of the kinds allowed
 * only once. Every member is @JvmStatic, so Java code can call it without going through INSTANCE.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeAction
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeFormComponent
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakePicker
import com.syvinor.shake.form.ShakePickerItem
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.theme.ShakeTheme

internal object ShakeDefaults {

    @JvmStatic
    fun createDefaultActions() : ArrayList<ShakeHomeAction> {
        val actions = arrayListOf<ShakeHomeAction>()

        val defaultSubmitTicketAction = ShakeHomeSubmitAction(
            R.string.shake_sdk_home_panel_submit_ticket,
            null,
            R.drawable.shake_sdk_ic_new_ticket
        )

        val defaultNewChatAction = ShakeHomeChatAction(
            R.string.shake_sdk_new_chat_title,
            null,
            R.drawable.shake_sdk_ic_new_chat
        )

        actions.add(defaultSubmitTicketAction)
        actions.add(defaultNewChatAction)

        return actions
    }

    @JvmStatic
    fun normalizeActions(actions: ArrayList<ShakeHomeAction>) : ArrayList<ShakeHomeAction> {
        // Filter duplicate chat and submit ticket actions

        val filteredActions = arrayListOf<ShakeHomeAction>()

        // Only the first chat action and the first submit action found are kept, and every other
        // action type is kept. For example, [chat A, submit B, chat C, custom D] becomes [chat A,
        // submit B, custom D].
        for (action in actions) {
            when (action) {
                is ShakeHomeChatAction -> {
                    if (filteredActions.filterIsInstance(action::class.java).isEmpty()) {
                        filteredActions.add(action)
                    }
                    // Defaults are filled in whether or not the action was added above, so dropped
                    // duplicates are changed too. A title counts as present if either the resource
                    // id or the value is set.
                    if (action.title == null && action.titleValue == null) {
                        action.title = R.string.shake_sdk_new_chat_title
                    }
                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_new_chat
                    }
                }
                is ShakeHomeSubmitAction -> {
                    if (filteredActions.filterIsInstance(action::class.java).isEmpty()) {
                        filteredActions.add(action)
                    }
                    if (action.title == null && action.titleValue == null) {
                        action.title = R.string.shake_sdk_home_panel_submit_ticket
                    }
                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_new_ticket
                    }
                }
                else -> {
                    // Custom actions are never deduplicated, and only their icon gets a default.
                    // Their title is left as it is.
                    filteredActions.add(action)

                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_info
                    }
                }
            }
        }

        return filteredActions
    }

    @JvmStatic
    fun createDefaultTheme() : ShakeTheme {
        // Every theme field is a resource id: fonts, colors and dimensions.
        return ShakeTheme(
            fontFamilyMedium = R.font.shake_sdk_roobert_medium,
            fontFamilyBold = R.font.shake_sdk_roobert_bold,
            backgroundColor = R.color.shake_sdk_primary_color,
            secondaryBackgroundColor = R.color.shake_sdk_secondary_color,
            textColor = R.color.shake_sdk_primary_text_color,
            secondaryTextColor = R.color.shake_sdk_secondary_text_color,
            accentColor = R.color.shake_sdk_accent_color,
            accentTextColor = R.color.shake_sdk_accent_text_color,
            outlineColor = R.color.shake_sdk_outline_color,
            borderRadius = R.dimen.shake_sdk_border_radius,
            elevation = R.dimen.shake_sdk_card_elevation
        )
    }

    @JvmStatic
    fun createDefaultForm() : ShakeForm {
        // Each call returns a new ShakeForm with its own mutable component list.
        val defaultComponents: MutableList<ShakeFormComponent> = mutableListOf()

        val typePicker = ShakePicker(
            "Ticket type",
            R.string.shake_sdk_new_ticket_feedback_picker_title,
            mutableListOf(
                ShakePickerItem(
                    "Bug report",
                    R.string.shake_sdk_dialog_feedback_type_item_bug,
                    R.drawable.shake_sdk_ic_feedback_type_bug,
                    "bug"
                ),
                ShakePickerItem(
                    "Improvement suggestion",
                    R.string.shake_sdk_dialog_feedback_type_item_suggestion,
                    R.drawable.shake_sdk_ic_feedback_type_suggestion,
                    "suggestion"
                ),
                ShakePickerItem(
                    "Question",
                    R.string.shake_sdk_dialog_feedback_type_item_question,
                    R.drawable.shake_sdk_ic_feedback_type_question,
                    "question"
                )
            )
        )

        val descriptionTitle = ShakeTitle(
            "Description",
            R.string.shake_sdk_new_ticket_description_title,
            required = true
        )

        val attachmentComponent = ShakeAttachments()

        val inspectButton = ShakeInspectButton()

        // The list order is picker, description title, inspect button, attachments, which differs
        // from the order the components are created in.
        defaultComponents.add(typePicker)
        defaultComponents.add(descriptionTitle)
        defaultComponents.add(inspectButton)
        defaultComponents.add(attachmentComponent)

        return ShakeForm(defaultComponents)
    }

    @JvmStatic
    fun prepareForm(shakeForm: ShakeForm) {
        // First pass: any picker item without an icon gets the default picker item icon. Pickers
        // are never removed by the second pass, so none of these edits is lost.
        for (component in shakeForm.components) {
            if (component is ShakePicker) {
                for (item in component.items) {
                    if (item.icon == null) {
                        item.icon = R.drawable.shake_sdk_ic_picker_item_default
                    }
                }
            }
        }

        // Second pass: only the first ShakeAttachments, ShakeInspectButton and ShakeTitle are
        // kept, in their original order, and all other components are kept. For example, [title X,
        // picker, title Y, attachments] becomes [title X, picker, attachments].
        val filteredComponents = arrayListOf<ShakeFormComponent>()
        for (component in shakeForm.components) {
            if (component is ShakeAttachments
                || component is ShakeInspectButton
                || component is ShakeTitle
            ) {
                if (filteredComponents.filterIsInstance(component::class.java).isEmpty()) {
                    filteredComponents.add(component)
                }
                continue
            }
            filteredComponents.add(component)
        }

        // The form gets a new list here, so anyone still holding the old list keeps seeing the
        // unfiltered components.
        shakeForm.components = filteredComponents
    }
}
