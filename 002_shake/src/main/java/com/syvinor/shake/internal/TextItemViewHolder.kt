package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class TextItemViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_view)

    lateinit var component: ErrorInfo

    override fun bind() {
        // Shows the message text first, then the string resource from code2, and an empty string
        // when neither is set, so a recycled view never keeps old text.
        textView.text =
            component.message ?: component.code2?.let { itemView.context.getText(it) } ?: ""
    }

}
