package com.syvinor.shake.internal

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher whose callbacks do nothing, so a user overrides only the one it needs.
 */
internal abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    /**
     * Empty bodies keep every callback a no-op, so subclasses need not call super.
     */
    override fun afterTextChanged(s: Editable) = Unit
}
