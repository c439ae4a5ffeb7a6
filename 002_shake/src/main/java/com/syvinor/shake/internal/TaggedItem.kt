package com.syvinor.shake.internal

/**
 * Immutable code, view type and tag, fixed at construction; subclasses add any behavior.
 */
internal abstract class TaggedItem internal constructor(
    internal val code: Int,
    internal val viewType: Int,
    internal val tag: String
) {
    internal companion object
}
