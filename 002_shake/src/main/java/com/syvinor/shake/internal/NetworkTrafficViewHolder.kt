/*
 * Shows one network traffic row from an ActionRowItem. bind makes the row call component.onPressed
 * when clicked, fills in the title and status code, and styles both text views from the item.
 * component must be assigned before bind.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvinor.shake.R

internal class NetworkTrafficViewHolder(itemView: View, private val context: Context) :
    ThemedViewHolder(itemView) {

    lateinit var component: ActionRowItem

    private val contentTextView: TextView = itemView.findViewById<TextView>(R.id.shake_sdk_network_traffic_content)

    private val statusCodeTextView: TextView = itemView.findViewById<TextView>(R.id.shake_sdk_network_traffic_status_code)

    override fun bind() {
        itemView.setSafeClickListener {
            component.onPressed()
        }

        contentTextView.text = component.title
        statusCodeTextView.text = component.statusCode

        // priority is used as a color resource id and resolved against the context passed to the
        // constructor. Both text views share the resulting color.
        val textColor = ContextCompat.getColor(context, component.priority)
        this.contentTextView.setTextColor(textColor)
        this.statusCodeTextView.setTextColor(textColor)

        // weight becomes the status code's text size, which the TextView.textSize setter reads in
        // scaled pixels.
        this.statusCodeTextView.textSize = component.weight
    }

}
