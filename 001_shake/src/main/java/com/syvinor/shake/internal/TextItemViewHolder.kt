/*
 * Shows a TextComponent in one TextView, using its literal text first, then its string resource,
 * then empty text.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

class TextItemViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_view)

    /**
     * Must be set before bind is called.
     */
    lateinit var component: TextComponent

    override fun bind() {
        val text = component.text ?: component.textResId
            ?.let { itemView.context.getText(it) }
            ?: ""
        textView.text = text
    }
}
