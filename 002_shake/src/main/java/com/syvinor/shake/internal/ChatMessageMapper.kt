/*
 * Turns a domain ChatMessage into a ChatMessageItem for the chat list, replacing each missing
 * field with an empty string, false or zero.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

internal class ChatMessageMapper {
    fun toMessageItem(
        message: ChatMessage,
        onPressed: (item: ChatMessageItem) -> Unit
    ): ChatMessageItem {
        // The hash is taken from the body alone, so two messages with the same text share it, and
        // a null body gives 0.
        return ChatMessageItem(
            id = (message.id ?: ""),
            text = (message.body ?: ""),
            sentAt = (message.timestamp ?: ""),
            hasFailed = (message.failed ?: false),
            onPressed = onPressed,
            hash = (message.body?.hashCode() ?: 0)
        )
    }
}
