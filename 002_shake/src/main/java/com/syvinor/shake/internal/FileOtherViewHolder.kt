/*
 * Displays one attachment as a themed card showing its file name and extension. Taps on the card
 * and on its remove button are forwarded to the callbacks with the holder's adapter position.
 * Theme colors and radius are applied once, at construction, while bind only sets text, so a
 * recycled holder keeps its styling.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment

internal class FileOtherViewHolder(
    itemView: View,
    private val onItemClick: ((Int) -> Unit)?,
    private val onRemoveClick: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader = ComponentRegistry.getShakeThemeLoader()

    private val cardView =
        itemView.findViewById<MaterialCardView>(R.id.shake_sdk_other_attachment_root)
    private val removeButton =
        itemView.findViewById<RelativeLayout>(R.id.shake_sdk_remove_file)
    private val removeIcon =
        itemView.findViewById<ImageView>(R.id.shake_sdk_remove_button_bg)
    private val fileNameView =
        itemView.findViewById<TextView>(R.id.shake_sdk_attachment_file_name)
    private val fileExtView =
        itemView.findViewById<TextView>(R.id.shake_sdk_attachment_file_ext)

    init {
        // adapterPosition is read when the click happens, so the callback gets the item's current
        // position even after the list has shifted.
        itemView.setSafeClickListener {
            onItemClick?.invoke(adapterPosition)
        }

        // Apply theme
        cardView.setCardBackgroundColor(themeLoader?.getSecondaryBackgroundColor() ?: 0)
        // Without a theme loader, colors fall back to 0, which is fully transparent, and the
        // radius to 0f, which gives square corners.
        cardView.radius = themeLoader?.getBorderRadius() ?: 0f
        cardView.strokeColor = themeLoader?.getOutlineColor() ?: 0

        // The remove icon is tinted with the theme's main background color, not the card's
        // secondary one.
        val tintList: ColorStateList =
            ColorStateList.valueOf(themeLoader?.getBackgroundColor() ?: 0)
        removeIcon.imageTintList = tintList

        removeButton.setSafeClickListener {
            onRemoveClick?.invoke(adapterPosition)
        }
    }

    /**
     * Bind attachment data to the view
     */
    fun bind(attachment: Attachment) {
        fileNameView.text = attachment.fileName
        fileExtView.text = attachment.fileExt
    }
}
