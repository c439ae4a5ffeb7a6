package com.syvinor.shake.internal

/**
 * Immutable code, level and tag, fixed at construction; subclasses add any behavior.
 */
internal abstract class TaggedItem internal constructor(
    internal val code: Int,
    internal val level: Int,
    internal val tag: String
) {
    internal companion object
}
