package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

/**
 * Chat bubble for a message the user sent; like the recipient bubble, its corners follow the
 * message's place in its group, mirrored to the right side.
 */
internal class ChatBubbleSenderViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    /**
     * Set before each bind, which reads every field from it.
     */
    lateinit var component: ChatMessageItem

    private val cardView: MaterialCardView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_bg)
    private val messageText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_text)
    private val timeText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_time)
    private val statusText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_status)

    init {
        // Without a theme both colors fall back to 0, which is fully transparent.
        cardView.setCardBackgroundColor(themeLoader?.getAccentColor() ?: 0)
        messageText.setTextColor(themeLoader?.getAccentTextColor() ?: 0)
    }

    override fun bind() {
        messageText.text = component.text
        // The last bubble of a group shows the time; a message still being sent shows its status
        // instead.
        timeText.text = DateUtils.formatDisplayDate(component.sentAt)
        timeText.visibility = if (component.isTimeVisible && component.progress == null) View.VISIBLE else View.GONE
        // progress is a string resource id; null means the message is not pending.
        statusText.text = component.progress?.let { itemView.context.getString(it) }
        statusText.visibility = if (component.progress != null) View.VISIBLE else View.GONE
        // A message that failed to send is dimmed; pressing a bubble hands it back to the view model.
        cardView.alpha = if (component.hasFailed) 0.5f else 1f
        // The listener is replaced on each bind, so a recycled holder calls back with the message
        // it currently shows.
        itemView.setSafeClickListener { component.onPressed?.invoke(component) }

        // The bottom-right corner is square on every bubble. Without a theme the radius is 0, so
        // all corners are square.
        val radius = themeLoader?.getBorderRadius() ?: 0f
        // Only the first bubble of a group gets a rounded top-right corner.
        cardView.shapeAppearanceModel = cardView.shapeAppearanceModel
            .toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, radius)
            .setTopRightCorner(CornerFamily.ROUNDED, if (component.isFirstInGroup) radius else 0f)
            .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
            .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
            .build()
    }
}
