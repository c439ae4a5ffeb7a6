package com.syvinor.shake.internal

/**
 * A use case that runs at once on the caller's thread.
 */
internal abstract class UseCase<P, R> {
    /**
     * No suspension: invoke returns only once the result is ready.
     */
    abstract operator fun invoke(params: P): R
}
