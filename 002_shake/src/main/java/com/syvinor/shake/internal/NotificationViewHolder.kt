/*
 * Shows an ActionItem's title in a notification row and calls its onPressed when the row is
 * clicked.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class NotificationViewHolder(itemView: View) : ThemedViewHolder(itemView) {
    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_notification_content)
    /**
     * Must be assigned before bind runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: ActionItem

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed.invoke() }
        contentView.text = component.title
    }
}
