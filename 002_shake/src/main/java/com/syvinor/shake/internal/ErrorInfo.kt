package com.syvinor.shake.internal

/**
 * Uses fixed base values of -1, 0 and "" for TaggedItem. Only the code and the message vary.
 */
internal class ErrorInfo(
    val code: Int? = null,
    var message: String? = null
) : TaggedItem(-1, 0, "")
