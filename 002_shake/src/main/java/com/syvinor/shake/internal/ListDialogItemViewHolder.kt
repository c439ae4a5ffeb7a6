/*
 * Binds one list dialog entry to its row: it sets the icon and text, and a tap passes that entry
 * to an optional callback.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvinor.shake.R

internal class ListDialogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * When onItemClick is null, taps do nothing.
     */
    fun bind(listDialogItem: ListDialogItem, onItemClick: ((ListDialogItem) -> Unit)?) {
        itemView.setSafeClickListener {
            onItemClick?.invoke(listDialogItem)
        }
        // The views are looked up on every bind instead of being cached in the holder.
        val iconView = itemView.findViewById<ImageView>(R.id.shake_sdk_list_dialog_icon)
        val textView = itemView.findViewById<TextView>(R.id.shake_sdk_list_dialog_text)
        // A null icon clears the drawable, so a recycled holder shows no old icon.
        iconView.setImageDrawable(listDialogItem.icon)
        textView.text = listDialogItem.text
    }

}
