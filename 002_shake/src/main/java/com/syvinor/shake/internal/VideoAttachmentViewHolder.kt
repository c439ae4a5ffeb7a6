/*
 * Shows a video attachment as a silent, looping preview inside a themed card. Taps on the card and
 * on the remove button go to optional callbacks along with the holder's adapter position.
 * bindAttachment sets the video path, and playback starts on each layout change of the preview.
 * Once the MediaPlayer is prepared, it is set to loop with zero volume.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader
import com.syvinor.shake.internal.view.ScalingVideoView

internal class VideoAttachmentViewHolder(
    itemView: View,
    private val onAttachmentClick: ((attachmentPosition: Int) -> Unit)?,
    private val onRemoveClick: ((attachmentPosition: Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader: ShakeThemeLoader? = ComponentRegistry.getShakeThemeLoader()

    private val cardView: MaterialCardView = itemView.findViewById(R.id.shake_sdk_video_attachment_root)
    private val removeButton: RelativeLayout = itemView.findViewById(R.id.shake_sdk_remove_file)
    private val removeButtonBackground: ImageView = itemView.findViewById(R.id.shake_sdk_remove_button_bg)
    private val videoPreview =
        itemView.findViewById<ScalingVideoView>(R.id.shake_sdk_video_preview)

    init {
        // adapterPosition is read when the click happens, so the callback gets the current
        // position. It can be NO_POSITION (-1) if the holder is detached.
        itemView.setSafeClickListener { onAttachmentClick?.invoke(adapterPosition) }
        cardView.radius = themeLoader?.borderRadius ?: 0f

        val backgroundColor = ColorStateList.valueOf(themeLoader?.backgroundColor ?: 0)
        removeButtonBackground.imageTintList = backgroundColor
        removeButton.setSafeClickListener { onRemoveClick?.invoke(adapterPosition) }
        // Starts playback again whenever the preview is laid out, and any exception from start is
        // caught there.
        videoPreview.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> startVideo() }
        videoPreview.setOnPreparedListener { configurePlayer(it) }
    }

    private fun startVideo() {
        try {
            videoPreview.start()
        } catch (e: Exception) {
            // nop
        }
    }

    private fun configurePlayer(player: MediaPlayer) {
        player.run {
            isLooping = true
            setVolume(0f, 0f)
        }
    }

    fun bindAttachment(attachment: Attachment) {
        try {
            // An exception from setVideoPath is caught and ignored, so binding never throws.
            videoPreview.setVideoPath(attachment.editingFile)
        } catch (e: Exception) {
            // nop
        }
    }
}
