/*
 * Shows a system event row: the component's title as text, with taps forwarded to the component.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class SystemEventViewHolder(itemView: View) : ThemedViewHolder(itemView) {
    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_system_event_content)
    /**
     * Must be set before bind() is called.
     */
    lateinit var component: SystemEventComponent

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed() }
        contentView.text = component.title
    }
}
