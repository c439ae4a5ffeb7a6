/*
 * Binds a LogoComponent to a row showing its icon and title text, calling onPressed when the row
 * is tapped; component must be set before bind().
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syvinor.shake.R

internal class LogoViewHolder(itemView: View) : ThemedViewHolder(itemView) {
    lateinit var component: LogoComponent

    override fun bind() {
        itemView.setSafeClickListener { component.onPressed.invoke() }

        val shakeLogo = itemView.findViewById<ImageView>(R.id.shake_sdk_image_logo)
        val shakeText = itemView.findViewById<TextView>(R.id.shake_sdk_text_logo)

        shakeLogo.setImageResource(component.iconRes)
        shakeText.text = itemView.context.getText(component.titleRes)
    }
}
