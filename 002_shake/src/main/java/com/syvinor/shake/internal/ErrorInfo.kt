package com.syvinor.shake.internal

/**
 * Uses fixed base values of -1, 0 and "" for TaggedItem. Only the text resource (code2) and the
 * message vary.
 */
internal class ErrorInfo(
    val code2: Int? = null,
    var message: String? = null
) : TaggedItem(-1, 0, "")
