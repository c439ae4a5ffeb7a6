package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

internal class AgentMessageMapper {
    /**
     * An agent's message becomes a recipient bubble; missing text or time become empty strings.
     */
    fun toChatItem(message: ChatMessage): AgentMessageItem {
        return AgentMessageItem(
            message = (message.body ?: ""),
            timestamp = (message.timestamp ?: ""),
            id = (message.id?.hashCode() ?: 0)
        )
    }
}
