/*
 * Shows a validation error line whose error colour is set once at construction. bind() replaces
 * the message only when errorTextRes is given, and takes visibility from isErrorShown.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

internal class ValidationViewHolder(view: View) : ThemedViewHolder(view) {
    private val errorView: TextView = view.findViewById(R.id.shake_sdk_input_error)
    lateinit var component: ValidationItem

    init {
        val errorColor = ContextCompat.getColor(view.context, R.color.shake_sdk_error_color)
        errorView.setTextColor(errorColor)
    }

    override fun bind() {
        // Keeps the previous message text when errorTextRes is null; only visibility is refreshed.
        component.errorTextRes?.let { errorView.setText(it) }
        // GONE rather than INVISIBLE, so a hidden error takes no space in the list row.
        errorView.visibility =
            if (component.isErrorShown) View.VISIBLE else View.GONE
    }
}
