/*
 * Shows one console log row: the component's message as text, with a tap on the row running the
 * component's onPressed callback.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView

import com.syvinor.shake.R

internal class ConsoleLogViewHolder(
    itemView: View
) : ThemedViewHolder(itemView) {

    private val logText: TextView = itemView.findViewById(R.id.shake_sdk_console_log_content)

    /**
     * This must be assigned before bind runs, or reading it throws.
     */
    lateinit var component: MessageActionItem

    override fun bind() {
        itemView.setSafeClickListener {
            component.onPressed.invoke()
        }
        logText.text = component.message
    }

}
