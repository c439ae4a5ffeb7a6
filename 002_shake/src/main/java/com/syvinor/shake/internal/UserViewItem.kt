/*
 * List item with a title and a press callback, built on TaggedItem.
 */
package com.syvinor.shake.internal

internal class UserViewItem(
    val title: String,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : TaggedItem(id, 23, tag)
