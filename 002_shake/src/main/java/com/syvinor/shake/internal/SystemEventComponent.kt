package com.syvinor.shake.internal

/**
 * Item with a title and an action callback.
 */
internal class SystemEventComponent(
    val title: String,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = "",
) : TaggedItem(id, 19, tag)
