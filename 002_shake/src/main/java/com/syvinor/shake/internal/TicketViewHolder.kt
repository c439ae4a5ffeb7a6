/*
 * Binds a TicketListItem to a ticket row: the title, the capitalized subtitle, the time, the
 * unread dot and a screenshot thumbnail loaded with Coil. Theme values from themeLoader set the
 * rounded corners and the placeholder tint once, at construction, and every later bind reuses
 * them.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import coil.load
import com.syvinor.shake.R

internal class TicketViewHolder(itemView: View) : ThemedViewHolder(itemView) {
    /**
     * Must be assigned before bind runs, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: TicketListItem

    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_ticket_title)

    private val subtitleView: TextView = itemView.findViewById(R.id.shake_sdk_ticket_subtitle)

    private val timeView: TextView = itemView.findViewById(R.id.shake_sdk_ticket_time)

    private val screenshotView: ImageView = itemView.findViewById(R.id.shake_sdk_ticket_screenshot)

    private val unreadIndicator: ImageView =
        itemView.findViewById(R.id.shake_sdk_unread_message_indicator)

    private val nowLabel = itemView.context.getString(R.string.shake_sdk_interval_now)

    private val noDescriptionLabel =
        itemView.context.getString(R.string.shake_sdk_home_no_description)

    private var placeholder =
        ContextCompat.getDrawable(itemView.context, R.drawable.shake_sdk_ic_placeholder_empty_screenshot)

    init {
        screenshotView.background = createRoundedBackground()
        // Clipping to the outline makes the image follow the rounded background's corners.
        screenshotView.clipToOutline = true

        // Without a theme, contrastColor receives 0 as the secondary text colour.
        placeholder?.setTint(ThemeColors.contrastColor(themeLoader?.secondaryTextColor ?: 0))
    }

    private fun createRoundedBackground(): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = themeLoader?.borderRadius ?: 0f
        return drawable
    }

    override fun bind() {
        itemView.setOnClickListener { component.onPressed(component.ticketId) }

        titleView.text = component.title.ifEmpty { noDescriptionLabel }
        subtitleView.text = component.subtitle.capitalizeFirst()
        // Only the literal "Now" is localized; any other time string is shown as given.
        timeView.text = if (component.time == "Now") nowLabel else component.time

        unreadIndicator.visibility =
            if (component.read) View.INVISIBLE else View.VISIBLE

        // The same placeholder covers loading, a null source and a failed load. The scale type
        // stays CENTER until a load succeeds, then switches to CENTER_CROP to fill the rounded
        // frame.
        screenshotView.load(component.screenshot) {
            placeholder(placeholder)
            fallback(placeholder)
            error(placeholder)
            listener(
                onStart = { screenshotView.scaleType = ImageView.ScaleType.CENTER },
                onError = { _, _ -> screenshotView.scaleType = ImageView.ScaleType.CENTER },
                onSuccess = { _, _ -> screenshotView.scaleType = ImageView.ScaleType.CENTER_CROP }
            )
        }
    }
}
