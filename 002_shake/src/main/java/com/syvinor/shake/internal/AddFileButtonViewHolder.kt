/*
 * Sets up the add-file button row of a list. On creation it paints the add button as an oval
 * filled with the theme's secondary background colour and raises it by the theme elevation. The
 * caller then wires taps on the attachment root through setOnAttachmentClick. The theme loader is
 * fetched from ComponentRegistry for each holder, and when it is null the oval is transparent with
 * zero elevation.
 */
package com.syvinor.shake.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal class AddFileButtonViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val themeLoader: ShakeThemeLoader? = ComponentRegistry.getShakeThemeLoader()

    /**
     * Both views are looked up as nullable, so a layout lacking either id makes the matching steps
     * below do nothing instead of crashing.
     */
    private val attachmentRoot: FrameLayout? =
        itemView.findViewById(R.id.shake_sdk_button_attachment_root)

    private val addFileButton: FrameLayout? = itemView.findViewById(R.id.shake_sdk_button_add_file)

    init {
        addFileButton?.background = createBackground()
        addFileButton?.elevation = themeLoader?.elevation ?: 0f
    }

    private fun createBackground(): Drawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.OVAL

        background.setColor(themeLoader?.secondaryBackgroundColor ?: Color.TRANSPARENT)

        return background
    }

    /**
     * Listens on the attachment root rather than on the add button; a null onClick still installs
     * a listener, but tapping does nothing.
     */
    fun setOnAttachmentClick(onClick: (() -> Unit)?) {
        attachmentRoot?.setSafeClickListener {
            onClick?.invoke()
        }
    }
}
