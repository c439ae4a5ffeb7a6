/*
 * Chat message list item whose default id is derived from title and time.
 */
package com.syvinor.shake.internal

internal class ChatMessageItem2(
    val title: String,
    val time: String,
    val body: String?,
    id: Int = (title + time).hashCode() + 1,
    tag: String = "",
) : TaggedItem(id, 10, tag)
