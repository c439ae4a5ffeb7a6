/*
 * Pairs a message and a priority with the callback run when pressed.
 */
package com.syvinor.shake.internal

internal class ButtonItem(
    val message: String,
    val priority: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : TaggedItem(id, 17, tag)
