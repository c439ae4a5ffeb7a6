package com.syvinor.shake.internal

/**
 * Chat Console message item
 */
internal class ConsoleMessageItem(
    val message: String,
    val logLevel: String,
    val onPressed: () -> Unit,
    groupIndex: Int = -1,
    tag: String = ""
) : TaggedItem(groupIndex, 21, tag)
