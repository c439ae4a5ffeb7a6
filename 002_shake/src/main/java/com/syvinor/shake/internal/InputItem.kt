package com.syvinor.shake.internal

import android.text.InputType

/**
 * Editable text input field component.
 * Supports input types, validation, and text change callbacks.
 */
internal class InputItem(
    val key: String = "",
    val iconRes: Int? = null,
    val hint: String? = null,
    val text: String = "",
    val enabled: Boolean = true,
    val minLength: Int? = null,
    val minLines: Int? = null,
    val inputType: Int = InputType.TYPE_CLASS_TEXT,
    val maxLength: Int? = 10000,
    val required: Boolean = false,
    var onTextChanged: ((String) -> Unit)? = null,
    val onSubmit: ((String) -> Unit)? = null,
    var onValidate: ((String) -> Boolean)? = null,
    id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 1, tag)
