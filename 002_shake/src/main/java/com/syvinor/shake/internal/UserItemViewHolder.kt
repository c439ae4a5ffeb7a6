/*
 * Shows a user item's title in its text view and passes item clicks to the item's onPressed.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class UserItemViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_user_view_content)
    /**
     * Must be assigned before bind runs.
     */
    lateinit var component: UserViewItem

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed() }
        contentView.text = component.title
    }
}
