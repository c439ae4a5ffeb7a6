package com.syvinor.shake.internal

/**
 * Uses fixed base values of -1, 0 and "" for TaggedItem. Only the text resource (textRes) and the
 * message vary.
 */
internal class SubtitleItem(
    val textRes: Int? = null,
    var message: String? = null
) : TaggedItem(-1, 0, "")
