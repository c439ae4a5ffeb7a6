package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class TextItemViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_view)

    lateinit var component: SubtitleItem

    override fun bind() {
        // Shows the message text first, then the string resource from textRes, and an empty string
        // when neither is set, so a recycled view never keeps old text.
        textView.text =
            component.message ?: component.textRes?.let { itemView.context.getText(it) } ?: ""
    }

}
