/*
 * Shows one InputItem as a titled text field and reports its content and validity back through the
 * item's callbacks. Every text change goes to onTextChange, while validation runs only in bind()
 * and on each focus change; it reports through onValidationChange and picks the row's border. The
 * three borders are built once per holder and differ only in stroke color, and an error border
 * wins over focus.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syvinor.shake.R

internal class InputViewHolder constructor(itemView: View) :
    ThemedViewHolder(itemView) {
    /**
     * Must be assigned before bind() and before any text change, since the text watcher and focus
     * listener both read it.
     */
    lateinit var component: InputItem
    private val root: LinearLayout = itemView.findViewById(R.id.shake_sdk_input_root)
    private val title: TextView = itemView.findViewById(R.id.shake_sdk_input_title)
    private val editText: EditText = itemView.findViewById(R.id.shake_sdk_input_edit_text)
    private val requiredDot: ImageView = itemView.findViewById(R.id.shake_sdk_input_required_dot)

    /**
     * Stroke color equals the fill color, so the unfocused border blends into the background; with
     * no theme, both fall back to 0, which Android treats as transparent.
     */
    private val defaultBackground =
        createBorderDrawable(themeLoader?.secondaryBackgroundColor ?: 0)
    private val focusedBackground = createBorderDrawable(themeLoader?.outlineColor ?: 0)
    private val errorBackground = createBorderDrawable(
        ContextCompat.getColor(
            itemView.context,
            R.color.shake_sdk_error_color
        )
    )

    init {
        // apply elevation from the theme
        root.elevation = themeLoader?.elevation ?: 0f

        // forward text changes
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                component.onTextChange?.invoke(s.toString())
            }
        })

        // set change of focus callback
        editText.setOnFocusChangeListener { view, hasFocus ->
            onFocusChanged(view, hasFocus)
        }
    }

    private fun isValid(): Boolean {
        val value = editText.text.toString()

        if (component.validator == null) {
            return true
        }

        // Blank input always passes: with a validator that rejects "abc", the value "abc" is
        // invalid but "" or "  " is valid.
        return component.validator?.invoke(value) == true || value.isBlank()
    }

    private fun updateValidation() {
        if (!isValid()) {
            component.onValidationChange?.invoke(false)
            applyErrorBackground()
        } else {
            component.onValidationChange?.invoke(true)
            resetBackground()
        }
    }

    private fun applyFocusedBackground() {
        root.background = focusedBackground
    }

    private fun applyDefaultBackground() {
        root.background = defaultBackground
    }

    private fun applyErrorBackground() {
        root.background = errorBackground
    }

    private fun resetBackground() {
        root.background = defaultBackground
    }

    private fun createBorderDrawable(borderColor: Int): Drawable {
        val strokeWidth =
            ViewInspector.dpToPx(itemView.context, 2f).toInt()

        return GradientDrawable().apply {
            setColor(themeLoader?.secondaryBackgroundColor ?: 0)
            setStroke(strokeWidth, borderColor)
            cornerRadius = themeLoader?.borderRadius ?: 0f
        }
    }

    /**
     * An invalid value keeps the error border even while focused; only a valid value switches
     * between the focused and default borders.
     */
    private fun onFocusChanged(view: View, focused: Boolean) {
        if (!isValid()) {
            component.onValidationChange?.invoke(false)
            applyErrorBackground()
        } else {
            component.onValidationChange?.invoke(true)
            resetBackground()

            if (focused) {
                applyFocusedBackground()
            } else {
                applyDefaultBackground()
            }
        }
    }

    override fun bind() {
        val text: CharSequence = component.text
            ?: component.textRes?.let { itemView.context.getText(it) } ?: ""
        title.text = text

        component.minLines?.let { editText.minLines = it }
        component.maxLines?.let { editText.maxLines = it }
        component.maxLength?.let {
            // Replaces any existing filters with this single length limit.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it))
        }
        editText.inputType = component.inputType
        editText.isEnabled = component.enabled

        // Puts the hint in as the field's actual text, not a placeholder; this also fires the text
        // watcher, so onTextChange receives it.
        editText.setText(component.hint)

        requiredDot.visibility = if (component.required) View.VISIBLE else View.GONE

        updateValidation()
    }
}
