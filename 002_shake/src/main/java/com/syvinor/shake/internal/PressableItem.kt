package com.syvinor.shake.internal

/**
 * The item is tagged with code2 and a fixed 6; code is kept separately for the press handler.
 */
class PressableItem(
    val code: Int,
    val onPressed: () -> Unit,
    code2: Int,
    tag: String
) :
    TaggedItem(code2, 6, tag)
