package com.syvinor.shake.internal

import android.text.InputType

/**
 * Editable text input field component: the label comes from text or textRes, and hint holds the
 * field's current value. Supports input types, validation, and text change callbacks.
 */
internal class InputItem(
    val key: String = "",
    val textRes: Int? = null,
    val text: String? = null,
    val hint: String = "",
    val enabled: Boolean = true,
    val minLines: Int? = null,
    val maxLines: Int? = null,
    val inputType: Int = InputType.TYPE_CLASS_TEXT,
    val maxLength: Int? = 10000,
    val required: Boolean = false,
    var onTextChange: ((String) -> Unit)? = null,
    var onValidationChange: ((Boolean) -> Unit)? = null,
    val validator: ((String) -> Boolean)? = null,
    val id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 1, tag)
