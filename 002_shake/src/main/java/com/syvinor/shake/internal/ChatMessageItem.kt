/*
 * Holds one chat message row's data and hands hash, the constant 12 and tag to TaggedItem.
 */
package com.syvinor.shake.internal

/**
 * Only isTimeVisible and isFirstInGroup can change after construction.
 */
internal class ChatMessageItem(
    val id: String = "",
    val text: String = "",
    val sentAt: String = "",
    var isTimeVisible: Boolean = false,
    val hasFailed: Boolean = false,
    val progress: Int? = null,
    var isFirstInGroup: Boolean = false,
    val onPressed: ((ChatMessageItem) -> Unit)? = null,
    hash: Int = -1,
    tag: String = ""
) : TaggedItem(hash, 12, tag)
