/*
 * Holds a message text and the callback to run when it is pressed.
 */
package com.syvinor.shake.internal

internal class MessageActionItem(
    val message: String, val onPressed: () -> Unit,
    code: Int = -1, tag: String = "",
) : TaggedItem(code, 22, tag)
