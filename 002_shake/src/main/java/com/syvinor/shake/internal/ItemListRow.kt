/*
 * Wraps an untyped item list as a TaggedItem with fixed value 9.
 */
package com.syvinor.shake.internal

internal class ItemListRow(
    val items: List<Any>,
    code: Int = -1,
    tag: String = "",
) : TaggedItem(code, 9, tag)
