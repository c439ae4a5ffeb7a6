/*
 * Shows one console log row: bind writes the item's message and log level into two text views and
 * makes the whole row call the item's onPressed.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class CustomLogViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    /**
     * This must be set before bind, or it throws UninitializedPropertyAccessException.
     */
    lateinit var component: ConsoleMessageItem
    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_content)
    private val warningView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_warning)

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed.invoke() }
        contentView.text = component.message
        warningView.text = component.logLevel
    }
}
