package com.syvinor.shake.internal

/**
 * The item is tagged with its id and a fixed 6; code3 is the text resource of the option.
 */
internal class PressableItem(
    val code3: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) :
    TaggedItem(id, 6, tag)
