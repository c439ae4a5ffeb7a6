package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

/**
 * Binds a UserActionItem; component must be assigned before bind is called, or the lateinit access
 * throws.
 */
internal class UserActionViewHolder(
    itemView: View
) : ThemedViewHolder(itemView) {

    lateinit var component: UserActionItem
    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_user_actions_content)
    private var iconView: ImageView = itemView.findViewById(R.id.shake_sdk_user_actions_icon)

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed() }
        contentView.text = component.message
        // The icon field is passed as a drawable resource id, so it must hold a valid resource
        // reference.
        iconView.setImageResource(component.icon)
    }
}
