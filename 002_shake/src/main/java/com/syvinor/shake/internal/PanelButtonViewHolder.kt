/*
 * Binds one PanelItem into a row of icon, title and subtitle views. A click on the row calls the
 * item's onPressed callback when it has one.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class PanelButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.shake_sdk_panel_button_image)
    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_panel_button_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.shake_sdk_panel_button_subtitle)

    fun bind(item: PanelItem) {
        itemView.setSafeClickListener { item.onPressed?.invoke() }

        if (item.iconRes != null) {
            imageView.setImageResource(item.iconRes)
        }
        // The drawable is applied second, so it wins when both are set. With neither set, the
        // recycled row keeps its previous image.
        if (item.icon != null) {
            imageView.setImageDrawable(item.icon)
        }

        // Literal text takes precedence over the resource id, and with neither an empty string is
        // used.
        val title: CharSequence =
            item.title ?: item.titleRes?.let { itemView.context.getText(it) } ?: ""

        // A space always separates the prefix from the title.
        titleView.text = "${item.prefix} $title"

        // The subtitle is hidden only when both the text and the resource id are null.
        if (item.subtitle == null && item.subtitleRes == null) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.visibility = View.VISIBLE
        }
        val subtitle: CharSequence =
            item.subtitle ?: item.subtitleRes?.let { itemView.context.getText(it) } ?: ""
        subtitleView.text = subtitle.toString()
    }
}
