package com.syvinor.shake.chat

import androidx.annotation.Keep

/**
 * Kept by name so callers can implement it after shrinking.
 */
@Keep
interface UnreadChatMessagesListener {
    /**
     * Called when the count of unread chat messages changes.
     * @param count the new count of unread chat messages
     */
    fun onUnreadMessagesCountChanged(count: Int)
}
