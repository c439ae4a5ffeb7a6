package com.syvinor.shake.internal

/**
 * The item is tagged with its id and a fixed 6; textRes is the text resource of the option.
 */
internal class OptionItem(
    val textRes: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) :
    TaggedItem(id, 6, tag)
