/*
 * Shows a heading item's text, preferring the string resource textRes when it is set and falling
 * back to the literal text otherwise.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class HeadingViewHolder(view: View) : ThemedViewHolder(view) {
    private val headingView: TextView = view.findViewById(R.id.shake_sdk_text_heading)
    lateinit var component: HeadingItem

    override fun bind() {
        headingView.text = component.textRes?.let { itemView.context.getString(it) } ?: component.text
    }
}
