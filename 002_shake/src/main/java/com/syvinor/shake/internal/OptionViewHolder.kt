/*
 * Shows one option row bound to an OptionItem: a themed rounded outline, the option's text, and a
 * tap that calls the item's onPressed. component is lateinit and is read by both bind and the
 * click listener, so it must be assigned before either runs.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class OptionViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    private var optionBackground: View? = itemView.findViewById(R.id.shake_sdk_option_bg)
    private var optionText: TextView? = itemView.findViewById(R.id.shake_sdk_option_text)

    lateinit var component: OptionItem

    init {
        itemView.setClipToOutline(true)

        itemView.setSafeClickListener { component.onPressed.invoke() }

        optionBackground?.background = createBackground()
    }

    private fun createBackground(): Drawable =
        GradientDrawable().apply {
            // The converted width is truncated with toInt, so any fractional pixel is dropped from
            // the stroke.
            val strokeWidthPx = ViewInspector.dpToPx(itemView.context, 2f).toInt()
            setStroke(strokeWidthPx, themeLoader?.getOutlineColor() ?: 0)
            cornerRadius = themeLoader?.getBorderRadius() ?: 0f
        }

    override fun bind() {
        // textRes must be a valid string resource id.
        optionText?.setText(itemView.context.getText(component.textRes))
    }

}
