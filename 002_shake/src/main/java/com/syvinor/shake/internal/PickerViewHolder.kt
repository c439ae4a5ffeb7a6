/*
 * Shows a PickerComponent in a row: the label from its subtitle text or title resource, and the
 * selected item's text and icon, preferring runtime values over resource ids.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

/**
 * A picker field: its label and the selected item's icon and text; a press runs the item's action,
 * which opens the list of choices.
 */
internal class PickerViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    /**
     * Must be set before bind or any press, since both read it; reading it unset throws.
     */
    lateinit var component: PickerComponent

    private val root: View = itemView.findViewById(R.id.shake_sdk_picker_root)
    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_picker_title)
    private val iconView: ImageView = itemView.findViewById(R.id.shake_sdk_picker_icon)
    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_picker_text)

    init {
        // The click reads component at press time, so binding another component needs no new
        // listener. A null action makes the press do nothing.
        root.setSafeClickListener { component.action?.invoke() }
    }

    override fun bind() {
        val context = itemView.context
        titleView.text = component.subtitle ?: component.titleRes?.let { context.getText(it) } ?: ""

        // getOrNull turns an out-of-range index, e.g. -1, into empty text and no icon instead of
        // an exception.
        val selected = component.items.getOrNull(component.selectedIndex)
        textView.text = selected?.textValue ?: selected?.text?.let { context.getText(it) } ?: ""
        when {
            // iconValue wins over icon. With neither, the icon from an earlier binding is cleared.
            selected?.iconValue != null -> iconView.setImageDrawable(selected.iconValue)
            selected?.icon != null -> iconView.setImageResource(selected.icon)
            else -> iconView.setImageDrawable(null)
        }
    }
}
