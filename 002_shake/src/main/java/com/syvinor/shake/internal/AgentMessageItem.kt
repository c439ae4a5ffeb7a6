package com.syvinor.shake.internal

/**
 * A chat message from the support agent, shown as a recipient bubble (view type 13). The view
 * model sets the two group flags from the neighbouring rows.
 */
internal class AgentMessageItem(
    val message: String = "",
    val timestamp: String = "",
    var isFirstInGroup: Boolean = false,
    var isTimeVisible: Boolean = false,
    id: Int = -1,
    tag: String = ""
) : TaggedItem(id, 13, tag)
