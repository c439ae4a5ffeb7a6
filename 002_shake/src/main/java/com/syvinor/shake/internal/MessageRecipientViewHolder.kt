/*
 * Binds one incoming chat bubble: message text, a formatted time shown only when the item asks for
 * it, and a card whose corner shape depends on the bubble's place in its group. The background
 * color is applied once at construction, while bind reads component, which must be assigned before
 * bind runs.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

internal class MessageRecipientViewHolder(itemView: View) : ThemedViewHolder(itemView) {

    lateinit var component: AgentMessageItem

    private val cardView: MaterialCardView = itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_bg)
    private val messageText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_text)
    private val timeText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_time)

    init {
        // Without a loaded theme the color falls back to 0, which is fully transparent.
        cardView.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
    }

    override fun bind() {
        messageText.text = component.message
        timeText.text = DateUtils.formatDisplayDate(component.timestamp)
        timeText.visibility = if (component.isTimeVisible) View.VISIBLE else View.GONE

        val radius = themeLoader?.borderRadius ?: 0f
        // Both shapes keep the bottom-left corner square; only the first bubble of a group also
        // rounds the top-left, so later bubbles sit flush on the left edge.
        if (component.isFirstInGroup) {
            cardView.shapeAppearanceModel = cardView.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .build()
        } else {
            cardView.shapeAppearanceModel = cardView.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .setBottomRightCorner(CornerFamily.ROUNDED, radius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .build()
        }
    }

}
