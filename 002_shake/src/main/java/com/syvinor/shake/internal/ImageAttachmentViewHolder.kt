/*
 * Binds one image attachment tile in a RecyclerView. Construction styles the card corners and the
 * tint behind the remove button from the theme loader, and it wires taps on the tile and on the
 * remove button to callbacks that receive the adapter position. bindAttachment then decodes the
 * attachment's editingFile on the calling thread and shows it in the preview.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment

internal class ImageAttachmentViewHolder(
    itemView: View,
    private val onItemClick: ((Int) -> Unit)?,
    private val onRemoveClick: ((Int) -> Unit)?,
) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader = ComponentRegistry.getShakeThemeLoader()

    private val imageCard: MaterialCardView =
        itemView.findViewById(R.id.shake_sdk_image_attachment_root)
    private val removeButton: RelativeLayout =
        itemView.findViewById(R.id.shake_sdk_remove_file)
    private val removeButtonBackground: ImageView =
        itemView.findViewById(R.id.shake_sdk_remove_button_bg)
    private val imagePreview: ImageView = itemView.findViewById(R.id.shake_sdk_image_preview)

    fun bindAttachment(attachment: Attachment) {
        val bitmap = FileUtils.loadBitmap(attachment.editingFile)
        imagePreview.setImageBitmap(bitmap)
    }

    init {
        // Without a theme loader the card gets square corners and the tint becomes color 0, which
        // is fully transparent.
        imageCard.radius = themeLoader?.getBorderRadius() ?: 0.0F
        val tintList = ColorStateList.valueOf(themeLoader?.getBackgroundColor() ?: 0)
        removeButtonBackground.imageTintList = tintList

        itemView.setSafeClickListener {
            // The position is read when the tap happens, so it follows later moves, and it can be
            // RecyclerView.NO_POSITION if the item is being removed.
            onItemClick?.invoke(adapterPosition)
        }
        removeButton.setSafeClickListener {
            onRemoveClick?.invoke(adapterPosition)
        }
        // FIT_CENTER together with adjustViewBounds keeps the image's aspect ratio and sizes the
        // view to match it.
        imagePreview.scaleType = ImageView.ScaleType.FIT_CENTER
        imagePreview.adjustViewBounds = true
    }
}
