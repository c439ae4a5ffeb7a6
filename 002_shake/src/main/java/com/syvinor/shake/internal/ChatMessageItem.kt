package com.syvinor.shake.internal

/**
 * The second superclass argument is always 12 for every chat message item.
 */
internal class ChatMessageItem(
    val messageId: String = "",
    val text: String = "",
    val time: String = "",
    var read: Boolean = false,
    val outgoing: Boolean = false,
    val progress: Int? = null,
    var edited: Boolean = false,
    val onClick: ((ChatMessageItem) -> Unit)? = null,
    typeId: Int = -1,
    tag: String = ""
) : TaggedItem(typeId, 12, tag)
