/*
 * Fills one ticket row from its TicketComponent and loads the ticket's screenshot asynchronously
 * with Coil. The constructor looks up the row views once and tints a single placeholder drawable
 * that serves as the placeholder, fallback and error image. The rounded background set in init
 * clips the image to the theme's corner radius. bind() reads component, so component must be
 * assigned before every bind() call. The request listener switches the scale type between the
 * placeholder and the loaded screenshot.
 */
package com.syvinor.shake.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.syvinor.shake.R

/**
 * ViewHolder for a single ticket row.
 *
 * Binds a [TicketComponent] to its row views in [bind], including loading the ticket's
 * screenshot via Coil.
 */
internal class TicketViewHolder(itemView: View) : ThemedViewHolder(itemView) {
    /**
     * Must be set before bind() or a row click, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: TicketComponent

    private val ticketTitle: TextView = itemView.findViewById(R.id.shake_sdk_ticket_title)
    private val ticketSubtitle: TextView = itemView.findViewById(R.id.shake_sdk_ticket_subtitle)
    private val ticketTime: TextView = itemView.findViewById(R.id.shake_sdk_ticket_time)
    private val screenshot: ImageView = itemView.findViewById(R.id.shake_sdk_ticket_screenshot)
    private val unreadIndicator: ImageView =
        itemView.findViewById(R.id.shake_sdk_unread_message_indicator)
    private val nowText = itemView.context.getString(R.string.shake_sdk_interval_now)
    private val noDescriptionText = itemView.context.getString(R.string.shake_sdk_home_no_description)

    // Shared by the placeholder, fallback and error states.
    private val placeholderDrawable: Drawable? =
        ContextCompat.getDrawable(itemView.context, R.drawable.shake_sdk_ic_placeholder_empty_screenshot)

    init {
        screenshot.background = createCornerBackground()
        screenshot.clipToOutline = true
        // Tinting happens once per holder, so the placeholder, fallback and error states all share
        // this semi-transparent secondary text color, or transparent when there is no theme
        // loader.
        placeholderDrawable?.setTint(
            ColorUtils.withDefaultAlpha(themeLoader?.secondaryTextColor ?: Color.TRANSPARENT)
        )
    }

    // Rounded background so the screenshot is clipped to the theme's corner radius.
    private fun createCornerBackground(): Drawable {
        val drawable = GradientDrawable()
        // Without a theme loader the radius is 0f, so the screenshot keeps square corners.
        drawable.cornerRadius = themeLoader?.borderRadius ?: 0f
        return drawable
    }

    private fun onItemClick() {
        // Only the ticket id is handed back, so the callback must look up anything else it needs.
        component.onClick.invoke(component.id)
    }

    override fun bind() {
        itemView.setOnClickListener { onItemClick() }
        // An empty title shows the localized no-description text instead of a blank row.
        ticketTitle.text = component.title.ifEmpty { noDescriptionText }
        ticketSubtitle.text = RelativeTimeFormatter.format(component.timestamp)
        // Only the exact label "Now" is swapped for the localized string; every other label is
        // shown as given.
        ticketTime.text =
            if (component.timeLabel == "Now") nowText else component.timeLabel
        // Hide the unread indicator once the ticket has been read.
        unreadIndicator.visibility = if (component.isRead) View.INVISIBLE else View.VISIBLE

        // A null url makes Coil show the fallback drawable without starting a load.
        val url = component.screenshotUrl
        val loader = Coil.imageLoader(screenshot.context)
        val request = ImageRequest.Builder(screenshot.context)
            .data(url)
            .target(screenshot)
            .apply {
                placeholder(placeholderDrawable)
                fallback(placeholderDrawable)
                error(placeholderDrawable)
                listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                        // CENTER keeps the small placeholder icon at its own size rather than
                        // stretching it across the row.
                        screenshot.scaleType = ImageView.ScaleType.CENTER
                    }

                    override fun onCancel(request: ImageRequest) = Unit

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        screenshot.scaleType = ImageView.ScaleType.CENTER
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // A real screenshot is center-cropped to fill the rounded frame.
                        screenshot.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                })
            }
            .build()
        loader.enqueue(request)
    }
}
